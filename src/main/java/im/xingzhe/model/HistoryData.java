package im.xingzhe.model;

public class HistoryData {
}
