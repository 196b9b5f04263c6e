/*
 * Treats a raw list as TaskEntity objects: it matches entries by requestId, ignoring case, removes
 * the first match, and joins every request id into a comma-separated string.
 */
package com.lanveria.monitorcenter_v2.util;

import com.lanveria.monitorcenter_v2.entity.TaskEntity;

import java.util.List;

public class ArrayListUtils {

	/**
	 * Only a TaskEntity argument can match; any other non-null argument scans the list and returns
	 * false. Each element is cast, so an element of another type throws ClassCastException.
	 */
	public static boolean contains(List list, Object requestId) {
		boolean can = false;
		if (requestId != null) {
			for (Object m : list) {
				if (requestId instanceof TaskEntity) {
					TaskEntity target = (TaskEntity) requestId;
					TaskEntity entity = (TaskEntity) m;
					if (target.requestId.equalsIgnoreCase(entity.requestId)) {
						can = true;
						break;
					}
				}
			}
		}
		return can;
	}

	/**
	 * Elements that are not TaskEntity are skipped. Returning straight after list.remove ends the
	 * loop, so the iterator is never advanced over a changed list. A null or empty id returns
	 * false.
	 */
	public static boolean remove(List list, String requestId) {

		if ((requestId != null) && (!"".equalsIgnoreCase(requestId))) {
			for (Object m : list) {
				if (m instanceof TaskEntity) {
					TaskEntity entity = (TaskEntity) m;
					if (entity.requestId.equalsIgnoreCase(requestId)) {
						return list.remove(m);
					}
				}
			}
		}

		return false;
	}

	/**
	 * The break after removing does the same job here as the early return in the static overload,
	 * and the same element casts apply.
	 */
	public boolean remove(List list, Object requestId) {
		boolean can = false;
		if (requestId != null) {
			for (Object m : list) {
				if (requestId instanceof TaskEntity) {
					TaskEntity target = (TaskEntity) requestId;
					TaskEntity entity = (TaskEntity) m;
					if (target.requestId.equalsIgnoreCase(entity.requestId)) {
						can = list.remove(m);
						break;
					}
				}
			}
		}
		return can;
	}

	/**
	 * Ids "a" and "b" give "a,b"; a list with no TaskEntity gives "".
	 */
	public static String indexOfList(List list) {
		StringBuffer sb = new StringBuffer();
		for (Object m : list) {
			if (m instanceof TaskEntity) {
				TaskEntity entity = (TaskEntity) m;
				sb.append(entity.requestId).append(",");
			}
		}
		String requestId = sb.toString();
		if (!requestId.equals("")) {
			requestId = requestId.substring(0, requestId.length() - 1);
		}
		return requestId;
	}
}
