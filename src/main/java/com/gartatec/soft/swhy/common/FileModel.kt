/*
 * Response payload of a file upload, whose filePath is handed to the upload callback.
 */
package com.gartatec.soft.swhy.common

class FileModel {
    var filePath: String = ""
}
