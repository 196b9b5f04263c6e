package com.lanveria.made;

import com.lanveria.entity.core.HandMachine;

/**
 * Runnable that raises the cancel call for the "RenRenLogin" event.
 */
class LuaEvent$6$1 implements Runnable {
	final LuaEvent$6 outer;

	LuaEvent$6$1(LuaEvent$6 outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		HandMachine.getHandMachine().luaCallEventCancel("RenRenLogin");
	}
}
