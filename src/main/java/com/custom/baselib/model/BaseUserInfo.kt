/*
 * User model whose uid is read by Gson from the JSON key "auid"; token is the only mutable field.
 */
package com.custom.baselib.model

import com.custom.baselib.base.BaseModel
import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class BaseUserInfo : BaseModel(), Serializable {

    @SerializedName("auid")
    val uid: String = ""
    var token: String = ""

}
