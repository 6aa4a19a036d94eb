/*
 * Carries four raw int values, two for the wheel and two for cadence, fixed at construction with
 * no setters; toString prints all four for logs.
 */
package im.xingzhe.model.event;

public class CadenceEvent {

    private int sumWheel;
    private int wheelTime;
    private int sumCadence;
    private int cadenceTime;

    /**
     * Arguments go in the order wheel count, wheel time, cadence count, cadence time, and callers
     * pass them by position.
     */
    public CadenceEvent(int sumWheel, int wheelTime, int sumCadence, int cadenceTime) {
        this.sumWheel = sumWheel;
        this.wheelTime = wheelTime;
        this.sumCadence = sumCadence;
        this.cadenceTime = cadenceTime;
    }

    public int getSumWheel() {
        return sumWheel;
    }

    public int getWheelTime() {
        return wheelTime;
    }

    public int getSumCadence() {
        return sumCadence;
    }

    public int getCadenceTime() {
        return cadenceTime;
    }

    @Override
    public String toString() {
        return "sumWheel = " + sumWheel
                + " , wheelTime = " + wheelTime
                + " , sumCadence = " + sumCadence
                + " , cadenceTime = " + cadenceTime;
    }
}
