/*
 * Bean that checkUpdateAsync decodes its version data into.
 */
package com.gartatec.soft.swhy.module.version_update

class VersionModel {
    var description = ""
    var forceUpgradeFlg = 0
    var location = ""
}
