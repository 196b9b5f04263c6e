package com.lanveria.monitorcenter_v2.agent;

import android.content.Context;

import com.lanveria.monitorcenter_v2.entity.AppMemoryEntity;
import com.lanveria.monitorcenter_v2.entity.AppSceneType;
import com.lanveria.monitorcenter_v2.excutor.DataReportUtils;
import com.lanveria.monitorcenter_v2.util.BUtility;
import com.lanveria.monitorcenter_v2.util.Constants;

import java.util.List;
import java.util.TimerTask;

/**
 * 场景内存统计: each run samples the app's memory (BUtility.getOsMemory) into the list and counts it
 * in MonitorCenterAgent.sceneMemoryCounts. After Constants.count samples it saves one
 * AppMemoryEntity for the scene (memoryType the scene name, memoryCost the mean sample, memoryMax
 * the memory read when monitoring began) and stops.
 */
class MemoryMonitorTask extends TimerTask {
	private AppSceneType sceneType;
	private Context context;
	private List list;
	private int startBegin;

	MemoryMonitorTask(AppSceneType sceneType, Context context, List list, int startBegin) {
		this.sceneType = sceneType;
		this.context = context;
		this.list = list;
		this.startBegin = startBegin;
	}

	@Override
	public void run() {
		try {
			list.add(BUtility.getOsMemory(context));
			int count = (Integer) MonitorCenterAgent.sceneMemoryCounts.get(sceneType.name()) + 1;
			MonitorCenterAgent.sceneMemoryCounts.put(sceneType.name(), count);
			if (count < Constants.count) {
				return;
			}
			cancel();
			long sum = 0;
			for (Object memory : list) {
				sum += (Integer) memory;
			}
			AppMemoryEntity entity = new AppMemoryEntity();
			entity.setMemoryType(sceneType.name());
			entity.setMemoryCost((int) (sum / list.size()));
			entity.setMemoryMax(startBegin);
			DataReportUtils.saveMonReport(entity);
		} catch (Exception e) {
			cancel();
			e.printStackTrace();
		}
	}
}
