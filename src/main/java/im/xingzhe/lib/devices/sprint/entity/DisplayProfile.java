/*
 * Parcelable display configuration made of a name, an on/off flag, an item count and a Bundle that
 * maps position keys to int item values. getItem reports -1 for positions that were never set, and
 * setItem creates the Bundle on first use. equals and hashCode compare the Bundle entry by entry
 * through equalBundles and a summed per-entry hash, because comparing the Bundle objects directly
 * only matches the same instance.
 */
package im.xingzhe.lib.devices.sprint.entity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ObjectsCompat;

/**
 *
 * Description: Sprint仪表显示配置
 */
public class DisplayProfile implements Parcelable {
    
    private String name; // 配置名
    private boolean open; // 是否开启
    private int count; // 显示条目数
    private Bundle sockets; // 仪表不同位置显示的内容，Key为仪表的位置
    
    protected DisplayProfile(Parcel in) {
        name = in.readString();
        // The boolean is carried as a byte, 1 for open and 0 for closed, matching writeToParcel.
        open = in.readByte() != 0;
        count = in.readInt();
        // Last field read, just as writeBundle is the last write; the two orders must stay
        // aligned.
        sockets = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeByte((byte) (open? 1:0));
        dest.writeInt(count);
        dest.writeBundle(sockets);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DisplayProfile> CREATOR = new Creator<DisplayProfile>() {
        @Override
        public DisplayProfile createFromParcel(Parcel in) {
            return new DisplayProfile(in);
        }

        @Override
        public DisplayProfile[] newArray(int size) {
            return new DisplayProfile[size];
        }
    };
	
	/**
	 * 获取名字
	 * @return  名字
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * 获取是否开启
	 * @return  开启
	 */
	public boolean isOpen() {
		return open;
	}
	
	/**
	 * 获取显示条目的个数
	 * @return  条数
	 */
	public int getCount() {
		return count;
	}
	
	/**
	 * 获取选择的条目
	 * @param key sockets的key
	 * @return 显示内容，未设置时为 -1
	 */
	public int getItem(@Watchface.WatchfaceIndexKey String key) {
		// Returns -1 when no Bundle exists yet or the key is absent, so a stored value of -1
		// cannot be told apart from an unset position.
		return sockets != null && sockets.containsKey(key) ? sockets.getInt(key) : -1;
	}
	
	/**
	 * 设置名字
	 * @param name 名字
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * 设置是否开启
	 * @param open 是否开启
	 */
	public void setOpen(boolean open) {
		this.open = open;
	}
	
	/**
	 * 设置显示条目的数目
	 * @param count 数目
	 */
	public void setCount(int count) {
		this.count = count;
	}
	
	/**
	 * 设置选择的条目
	 * @param key    位置
	 * @param resId value
	 */
	public void setItem(@Watchface.WatchfaceIndexKey String key, int resId) {
		// A profile on which setItem was never called keeps a null Bundle.
		if (sockets == null) {
			sockets = new Bundle();
		}
		sockets.putInt(key, resId);
	}
	
	public DisplayProfile(DisplayProfile source) {
		this.name = source.name;
		this.open = source.open;
		// Copies the Bundle's mapping into a new Bundle, so later setItem calls on the copy do not
		// change the source.
		this.sockets = source.sockets != null ? new Bundle(source.sockets) : null;
		this.count = source.count;
	}

    public DisplayProfile() {}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DisplayProfile that = (DisplayProfile) o;

        if (open != that.open) return false;
        if (count != that.count) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return equalBundles(sockets, that.sockets);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (open ? 1 : 0);
        result = 31 * result + count;
        // Entry hashes are added together, so the result does not depend on keySet iteration
        // order. Equal Bundles, as equalBundles judges them, give the same sum.
        int socketsHash = 0;
        if (sockets != null) {
            for (String key : sockets.keySet()) {
                socketsHash += ObjectsCompat.hashCode(key) ^ ObjectsCompat.hashCode(sockets.get(key));
            }
        }
        result = 31 * result + socketsHash;
        return result;
    }
    
    /**
     * A true result from the first check covers the same instance or two nulls. Otherwise, when
     * both are non-null, sizes, key sets and each value are compared. For example, two separate
     * Bundles each holding {"1th": 3} fail the first check, then have size 1, matching keys and
     * equal values, so the result is true.
     */
    public boolean equalBundles(Bundle one, Bundle two) {
		boolean result = one != null ? one.equals(two) : two == null;
		if (! result && one != null && two != null) {
			if (one.size() != two.size())
				return false;
			// With the sizes already equal, checking containment in one direction is enough to
			// show the key sets match.
			if(!one.keySet().containsAll(two.keySet()))
				return false;
			for(String key : one.keySet()) {
				if (!ObjectsCompat.equals(one.get(key), two.get(key)))
					return false;
			}
			result = true;
		}
		return result;
	}
}
