/*
 *  角色列表
 */
public class ActorList {
    /**
     * GameScreen's constructor fills this with one entry; GameScreen.activePlayer indexes it.
     */
    public static ActorList[] items = null;     // 所有角色，GameScreen 放入玩家
    public int action = 0;      // 当前动作
    public int actionValue = 0; // 动作参数

    /**
     * 设置动作
     * @param action 动作
     * @param value 动作参数
     */
    public void setAction(int action, int value) {
        this.action = action;
        actionValue = value;
    }
}
