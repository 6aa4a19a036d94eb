/*
 * Empty NewsContent type that carries no data beyond its class.
 */
package im.xingzhe.model.json.club;

public class NewsWeekly implements NewsContent{
}
