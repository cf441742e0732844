package cn.egame.terminal.paysdk;

import java.util.Map;

/**
 * STAND-IN, not the real thing: the billing channel's answer to a payment.
 */
public interface EgamePayListener {
	void paySuccess(Map<String, String> params);

	void payFailed(Map<String, String> params, int errorInt);

	void payCancel(Map<String, String> params);
}
