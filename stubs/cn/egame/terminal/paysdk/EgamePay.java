package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.Map;

/**
 * STAND-IN, not the real thing: the channel's billing service. No payment is made: pay answers
 * unpaid (payFailed) unless a test's own call to setPaidForTest has asked for paid. exit asks with
 * a plain confirm dialog; moreGame only shows a toast.
 */
public class EgamePay {
	/** The error code of the unpaid answer. */
	public static final int NOT_PAID = -1;
	private static Activity activity;
	private static boolean paid = false;

	public static void init(Activity activity) {
		EgamePay.activity = activity;
	}

	/** For tests only: makes pay answer paid. */
	public static void setPaidForTest(boolean paid) {
		EgamePay.paid = paid;
	}

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
		if (paid) {
			listener.paySuccess(params);
		} else {
			listener.payFailed(params, NOT_PAID);
		}
	}

	public static void exit(Activity activity, final EgameExitListener listener) {
		new AlertDialog.Builder(activity).setMessage("确认退出游戏")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.exit();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.cancel();
					}
				}).show();
	}

	public static void moreGame(Activity activity) {
		Toast.makeText(activity, "更多游戏", Toast.LENGTH_SHORT).show();
	}
}
