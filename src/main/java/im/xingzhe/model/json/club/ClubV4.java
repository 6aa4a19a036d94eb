package im.xingzhe.model.json.club;

public class ClubV4 {
}
