package cn.egame.terminal.paysdk;

/**
 * STAND-IN, not the real thing: the billing channel's answer to the exit question.
 */
public interface EgameExitListener {
	void exit();

	void cancel();
}
