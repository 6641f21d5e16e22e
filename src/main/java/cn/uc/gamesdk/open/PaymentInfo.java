/*
 * The pay request for ISdk.pay: the game's custom info, the role's id, name and grade, a float
 * amount and the game's own transaction number. The class has setters only, and each stores its
 * argument unchanged, with no checks.
 */
package cn.uc.gamesdk.open;

/**
 * 支付请求的参数。
 */
public class PaymentInfo {

    private String customInfo;

    private String roleId;

    private String roleName;

    private String grade;

    private float amount;

    private String transactionNumCP;

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setTransactionNumCP(String transactionNumCP) {
        this.transactionNumCP = transactionNumCP;
    }
}
