/*
 * STAND-IN for the Telecom egame pay SDK's result listener (outside SDK that can't be had).
 */
package cn.egame.terminal.paysdk;

import java.util.Map;

public interface EgamePayListener {
	void paySuccess(Map<String, String> params);

	void payFailed(Map<String, String> params, int errorCode);

	void payCancel(Map<String, String> params);
}
