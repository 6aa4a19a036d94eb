package im.xingzhe.model.json.payment;

public class OrderPaymentResult {
}
