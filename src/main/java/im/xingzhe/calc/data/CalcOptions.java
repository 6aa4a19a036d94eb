/*
 * Holds two int settings, status and mode, that can be reset, copied field by field into another
 * instance, or cloned. Both onChanged and the field initializers give status 0 and mode 2, so a
 * reset object matches a new one.
 */
package im.xingzhe.calc.data;

/**
 * 计算选项
 */
public class CalcOptions implements ChangeListener, Cloneable {

    private int status;
    private int mode = 2;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return duplicate();
    }

    /**
     * Reuses into when it is given, else allocates one, and returns the filled target.
     */
    public CalcOptions copy(CalcOptions into) {
        if (into == null) {
            into = new CalcOptions();
        }

        into.status = status;
        into.mode = mode;

        return into;
    }

    /**
     * Object.clone copies both primitives; returns null if cloning throws.
     */
    public CalcOptions duplicate() {
        try {
            return (CalcOptions) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onChanged() {
        status = 0;
        mode = 2;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
