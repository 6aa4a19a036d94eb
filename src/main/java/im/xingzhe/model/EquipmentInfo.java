/*
 * Plain holder for six equipment strings: manufacturer, model, sn and the fw_rev, hw_rev and
 * sw_rev values. Only the first three have getters, so the three revision values can be set
 * through this class but not read back through it.
 */
package im.xingzhe.model;


public class EquipmentInfo {

    private String manufacturer;
    private String model;
    private String sn;
    private String fw_rev;
    private String hw_rev;
    private String sw_rev;

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setFw_rev(String fw_rev) {
        this.fw_rev = fw_rev;
    }

    public void setHw_rev(String hw_rev) {
        this.hw_rev = hw_rev;
    }

    public void setSw_rev(String sw_rev) {
        this.sw_rev = sw_rev;
    }
}
