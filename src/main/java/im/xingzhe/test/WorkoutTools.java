package im.xingzhe.test;

public class WorkoutTools {
}
