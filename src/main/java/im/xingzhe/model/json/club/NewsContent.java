package im.xingzhe.model.json.club;

import java.io.Serializable;

/**
 * 俱乐部动态内容实体
 */
public interface NewsContent extends Serializable {
}
