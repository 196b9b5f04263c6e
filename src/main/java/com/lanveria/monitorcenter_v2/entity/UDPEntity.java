/*
 * Holds one UDP connection record with the UDP data type. ReportDataTask sends it as a row in
 * section 9 holding the id, the start time, the connect flag and the host name.
 */
package com.lanveria.monitorcenter_v2.entity;

/**
 * udp
 */
public class UDPEntity extends BasicData {

    public int udpId;//编号
    public long startTime;//开始连接时间
    public int isConnect;//是否连接成功0：没有连接成功 1：连接成功
    public String udpDeviceName;//udp主机名或ip地址

    /**
     * The UDP type name given to the superclass is what makes classifyData put this record in the
     * UDP list.
     */
    public UDPEntity() {
        super(DataType.UDP.name());
    }

    public int getUdpId() {
        return this.udpId;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public int getIsConnect() {
        return this.isConnect;
    }

    public String getUdpDeviceName() {
        return this.udpDeviceName;
    }

    public void setUdpId(int udpId) {
        this.udpId = udpId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setIsConnect(int isConnect) {
        this.isConnect = isConnect;
    }

    public void setUdpDeviceName(String udpDeviceName) {
        this.udpDeviceName = udpDeviceName;
    }
}
