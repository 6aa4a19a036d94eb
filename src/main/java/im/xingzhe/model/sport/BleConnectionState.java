/*
 * Snapshot of which kinds of Bluetooth sensors a DeviceHub reports as connected, kept as six flags
 * that refreshState recomputes and that can be passed between components as a Parcelable. The
 * query methods read only the stored flags, so a snapshot goes stale until refreshState is called
 * again. hasCadenceConnected merges three of the flags into one answer.
 */
package im.xingzhe.model.sport;

import android.os.Parcel;
import android.os.Parcelable;

import im.xingzhe.lib.devices.api.DeviceHub;

/**
 * 蓝牙连接状态
 * 由各项详细的状态组成
 */
public class BleConnectionState implements Parcelable {

   private boolean biCiConnected;
   private boolean cadenceConnected;
   private boolean heartRateConnected;
   private boolean xingClockConnected;
   private boolean qiConnected;
   private boolean otherBleConnected;

   /**
    * Every flag stays false until refreshState runs.
    */
   public BleConnectionState() {
   }

   public BleConnectionState(DeviceHub hub) {
        refreshState(hub);
   }

   /**
    * Recomputes all six flags from the hub's device type codes; a null hub clears every flag
    * rather than throwing. The heart rate flag is set when either code 3 or code 16 reports a
    * connected device.
    */
   public void refreshState(DeviceHub hub) {
      this.biCiConnected = hub != null && hub.hasConnectedDevice(1);
      this.cadenceConnected = hub != null && hub.hasConnectedDevice(2);
      this.heartRateConnected = hub != null && (hub.hasConnectedDevice(3) || hub.hasConnectedDevice(16));
      this.xingClockConnected = hub != null && hub.hasConnectedDevice(5);
      this.qiConnected = hub != null && hub.hasConnectedDevice(6);
      this.otherBleConnected = hub != null && hub.hasConnectedDevice(0);
   }

   public boolean hasCadenceConnected() {
      // True if any one of the three combined flags is set; for example, qiConnected alone still
      // gives true.
      return biCiConnected || cadenceConnected || qiConnected;
   }

   public boolean hasHeartRateConnected() {
      return heartRateConnected;
   }

   public boolean isBiCiConnected() {
      return biCiConnected;
   }

   public boolean isCadenceConnected() {
      return cadenceConnected;
   }

   public boolean isHeartRateConnected() {
      return heartRateConnected;
   }

   public boolean isXingClockConnected() {
      return xingClockConnected;
   }

   public boolean isQiConnected() {
      return qiConnected;
   }

   public boolean isOtherBleConnected() {
      return otherBleConnected;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // Each flag is written as one byte, 1 or 0, and this order must match the Parcel constructor
      // exactly, or flags would be read into the wrong fields.
      dest.writeByte(this.biCiConnected ? (byte) 1 : (byte) 0);
      dest.writeByte(this.cadenceConnected ? (byte) 1 : (byte) 0);
      dest.writeByte(this.heartRateConnected ? (byte) 1 : (byte) 0);
      dest.writeByte(this.xingClockConnected ? (byte) 1 : (byte) 0);
      dest.writeByte(this.qiConnected ? (byte) 1 : (byte) 0);
      dest.writeByte(this.otherBleConnected ? (byte) 1 : (byte) 0);
   }

   protected BleConnectionState(Parcel in) {
      this.biCiConnected = in.readByte() != 0;
      this.cadenceConnected = in.readByte() != 0;
      this.heartRateConnected = in.readByte() != 0;
      this.xingClockConnected = in.readByte() != 0;
      this.qiConnected = in.readByte() != 0;
      this.otherBleConnected = in.readByte() != 0;
   }

   public static final Parcelable.Creator<BleConnectionState> CREATOR = new Parcelable.Creator<BleConnectionState>() {
      @Override
      public BleConnectionState createFromParcel(Parcel source) {
         return new BleConnectionState(source);
      }

      @Override
      public BleConnectionState[] newArray(int size) {
         return new BleConnectionState[size];
      }
   };
}
