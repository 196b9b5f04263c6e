/*
 * Six scene constants, each carrying only its name and position.
 */
package com.lanveria.monitorcenter_v2.entity;

/**
 * 指定SDK应用的应用场景类型
 */
public enum AppSceneType {
	START_SCENE,
	HALL_SCENE,
	MALL_SCENE,
	PLAY_SCENE,
	LOGIN_SCENE,
	EACH_BUREAU;
}
