/*
 * Serializable request description with a public id, url and params, all null until assigned;
 * toString quotes each, printing null as 'null'.
 */
package com.lanveria.monitorcenter_v2.entity;

import java.io.Serializable;

public class TaskEntity implements Serializable{
	public String requestId;
	public String url;
	public String params;

    @Override
    public final String toString() {
        return "requestId='" + requestId + '\'' +
                ", url='" + url + '\'' +
                ", params='" + params + '\'';
    }

}
