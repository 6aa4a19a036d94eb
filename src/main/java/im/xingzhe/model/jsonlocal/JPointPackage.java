package im.xingzhe.model.jsonlocal;

public class JPointPackage {
}
