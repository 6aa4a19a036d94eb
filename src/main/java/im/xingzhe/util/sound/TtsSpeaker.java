package im.xingzhe.util.sound;

public class TtsSpeaker {
}
