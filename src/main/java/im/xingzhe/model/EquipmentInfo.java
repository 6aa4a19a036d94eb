package im.xingzhe.model;

public class EquipmentInfo {
}
