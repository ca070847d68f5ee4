/*
 * Gives Gson the full generic type ArrayList<Long> so JSON arrays deserialize into lists of Long
 * ids.
 */
package com.att.uinbox.metaswitch

import com.google.gson.reflect.TypeToken
import java.util.ArrayList

class MarkAsReadListType : TypeToken<ArrayList<Long>>() {
}
