package br.com.ralvalio.connectemm.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Class that serves as utility for use in convert objects to Json
 */
object JsonUtil {

    /**
     * Builds a new Gson per call, so no configured adapters or naming policies apply.
     */
    @JvmStatic
    fun toJson(src: Any): String {
        val gson = Gson()
        return gson.toJson(src)
    }

    /**
     * Reified T keeps generic arguments, so List<Foo> deserializes to Foo elements rather than
     * maps.
     */
    inline fun <reified T> fromJson(src: String, gson: Gson = Gson()): T  {
        val type = object : TypeToken<T>() {}.type
        return gson.fromJson(src, type)
    }
}
