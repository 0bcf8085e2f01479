/*
 * Pairs a points value with a status, both kept as strings.
 */
package com.gartatec.soft.swhy.module.home

data class UserIsBirthday (var points: String, var status: String)
