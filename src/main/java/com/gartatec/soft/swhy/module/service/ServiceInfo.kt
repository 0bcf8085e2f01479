/*
 * One service tile: icon resource, status code, target URL and title.
 */
package com.gartatec.soft.swhy.module.service

class ServiceInfo(var imgRes: Int, var status: Int, var jumpUrl: String, var title: String) {
}
