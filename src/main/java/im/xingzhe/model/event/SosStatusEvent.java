/*
 * Carries an int SOS status code that can be replaced after construction.
 */
package im.xingzhe.model.event;

public class SosStatusEvent {
    private int sosStatus;

    public SosStatusEvent(int sosStatus) {
        this.sosStatus = sosStatus;
    }

    public int getSosStatus() {
        return sosStatus;
    }

    public void setSosStatus(int sosStatus) {
        this.sosStatus = sosStatus;
    }
}
