/*
 * Memory record tagged with the MEMORY type; cost and max are ints that default to 0, and the unit
 * string stays null until set.
 */
package com.lanveria.monitorcenter_v2.entity;

public class AppMemoryEntity extends BasicData {
	public int memoryCost;		// app 运行所消耗内存
	public int memoryMax;		// 系统为app分配的最大内存
	public String memoryType;	// 单位

	// app 内存: app自身最高可用内存和运行消耗内存
	public AppMemoryEntity() {
		// Time stamp and data path are also filled in by BasicData's constructor.
		super(DataType.MEMORY.name());
	}

	public int getMemoryCost() {
		return memoryCost;
	}

	public int getMemoryMax() {
		return memoryMax;
	}

	public String getMemoryType() {
		return memoryType;
	}

	public void setMemoryCost(int memoryCost) {
		this.memoryCost = memoryCost;
	}

	public void setMemoryMax(int memoryMax) {
		this.memoryMax = memoryMax;
	}

	public void setMemoryType(String memoryType) {
		this.memoryType = memoryType;
	}

}
