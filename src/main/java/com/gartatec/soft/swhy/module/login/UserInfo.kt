/*
 * Adds a user's profile, as mutable string properties, to BaseUserInfo; each can be set one at a
 * time after construction.
 */
package com.gartatec.soft.swhy.module.login

import com.custom.baselib.model.BaseUserInfo

class UserInfo : BaseUserInfo() {
    /**
     * Every field below defaults to an empty string, not null, so an unset value reads as empty.
     */
    var name: String = ""
    var companyId: String = ""
    var companyName: String = ""
    var deptId: String = ""
    var deptName: String = ""
    var unionId: String = ""
    var unionName: String = ""
    var groupId: String = ""
    var groupName: String = ""
    var phone: String = ""
    var phone2: String = ""
    var registerId: String = ""
    var photo: String = ""
    var address: String = ""
    var appsFlg: String = ""
    var confirmFlg: String = ""
    var area: String = ""
    var email: String = ""
    var enterpriseEmail: String = ""
    var birthday: String = ""
    var unitsDuties: String = ""
    var sex: String = ""

}
