package com.lanveria.made;

/**
 * Runnable that sends message code 131 under the "RenRenLogin" event name.
 */
class LuaEvent$6$2 implements Runnable {
	final LuaEvent$6 outer;

	LuaEvent$6$2(LuaEvent$6 outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		LuaEvent.sendMessage("RenRenLogin", 131);
	}
}
