/*
 * Command kinds returned by the command classes' getCommandType.
 */
package im.xingzhe.lib.devices.igpsport;

public enum CommandType {

    getHistoryList,  //同步历史
    getMultiActivities,  //同步骑行记录具体信息
    delteMultiActivities, //删除骑行记录
    getDeviceInfo,
    setDeviceInfo
}
