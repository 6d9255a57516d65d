/*
 * Backend stand-in: the driver app's own REST backend is not part of this project, so this small
 * HTTP server (the JDK's com.sun.net.httpserver with Gson) serves every call api_manager.RestClient
 * declares, on loopback, under /api/ver2/. Its state starts from seed.json beside this file and
 * every answer is computed from that state and the request. Images it stores are served back
 * under /images/. Start it alone with BackendStub.main (prints the API base URL).
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.format.TextStyle
import java.util.Base64
import java.util.Locale
import java.util.UUID

object BackendStub {
    private val dir = File("stubs/backend")
    private val gson = Gson()
    private var server: HttpServer? = null
    private var state = JsonObject()
    private val uploads = HashMap<String, ByteArray>()
    private var baseUrl = ""
    private var serverPort = 0

    /** The API base URL, as RestClient takes it */
    val apiUrl: String get() = baseUrl + "api/ver2/"

    /** Starts the server once (port 0: any free port; after stop(), the same port) and returns the API base URL */
    @Synchronized
    fun start(port: Int = 0): String {
        if (server == null) {
            val loopback = InetAddress.getLoopbackAddress()
            val restart = baseUrl.isNotEmpty()
            server = HttpServer.create(InetSocketAddress(loopback, if (restart) serverPort else port), 0).apply {
                createContext("/") { exchange -> handle(exchange) }
                start()
            }
            serverPort = server!!.address.port
            baseUrl = "http://${loopback.hostAddress}:$serverPort/"
            if (!restart) reset()
        }
        return apiUrl
    }

    /** Stops answering (calls then fail to connect) until start() again */
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Back to the seed data */
    @Synchronized
    fun reset() {
        state = JsonParser.parseString(File(dir, "seed.json").readText()).asJsonObject
        uploads.clear()
    }

    @JvmStatic
    fun main(args: Array<String>) {
        println(start(args.firstOrNull()?.toInt() ?: 0))
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val (type, bytes) = if (path.startsWith("/images/")) {
            "image/jpeg" to (image(path.removePrefix("/")) ?: ByteArray(0))
        } else {
            val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }
                .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
            val answer = synchronized(this) { route(path.removePrefix("/api/ver2/"), query, body, query["lang"] ?: "en") }
            "application/json; charset=utf-8" to gson.toJson(answer).toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(if (bytes.isEmpty()) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    @Synchronized
    private fun image(name: String): ByteArray? =
        uploads[name] ?: File(dir, name.removePrefix("images/")).takeIf { it.isFile }?.readBytes()

    private fun route(name: String, q: Map<String, String>, body: JsonObject, lang: String): JsonObject {
        fun text(en: String, ar: String) = if (lang == "ar") ar else en
        fun answer(status: Int, msg: String? = null) = JsonObject().apply {
            addProperty("status", status)
            if (msg != null) addProperty("msg", msg)
        }
        val expired = answer(302, text("Your session has expired", "انتهت الجلسة"))
        fun session(id: String?): JsonObject? = drivers().firstOrNull { it.str("id") == id && it.str("token") == q["token"] }
        when (name) {
            "login" -> {
                val driver = drivers().firstOrNull {
                    it.str("email").equals(body.str("email"), true) && it.str("password") == body.str("password")
                } ?: return answer(401, text("Wrong email or password", "البريد الإلكتروني أو كلمة المرور غير صحيحة"))
                driver.addProperty("token", UUID.randomUUID().toString())
                return profile(driver)
            }
            "forgotpassword" -> return if (drivers().any { it.str("email").equals(body.str("email"), true) })
                answer(200, text("A new password was sent", "تم إرسال كلمة مرور جديدة"))
            else answer(404, text("No driver has this email", "لا يوجد سائق بهذا البريد"))
            "userpackage" -> {
                val driver = session(q["uid"]) ?: return expired
                val list = packages().filter {
                    it.str("accepted_by") == driver.str("id") || (it.get("accepted_by").isJsonNull && it.str("assigned") == "no" &&
                            it.str("team_id") == driver.str("team_id") && it.int("status_id") in listOf(2, 4, 5))
                }
                return answer(if (list.isEmpty()) 404 else 200, if (list.isEmpty()) text("No orders", "لا توجد طلبات") else null).apply {
                    add("data", JsonObject().apply {
                        add("notification", JsonArray().also { a -> notifications(driver).forEach { a.add(it) } })
                        add("package", JsonArray().also { a -> list.forEach { a.add(detail(it, lang)) } })
                    })
                    addProperty("is_online", driver.int("is_online"))
                    addLocation(this, driver, lang)
                }
            }
            "userorders" -> {
                val driver = session(q["uid"]) ?: return expired
                val list = packages().filter { it.str("accepted_by") == driver.str("id") }
                if (list.isEmpty()) return answer(404, text("No orders", "لا توجد طلبات"))
                return answer(200).apply {
                    add("data", JsonObject().apply { add("package", JsonArray().also { a -> list.forEach { a.add(detail(it, lang)) } }) })
                }
            }
            "packagedetails" -> {
                session(q["uid"]) ?: return expired
                val pack = packages().firstOrNull { it.str("package_id") == q["id"] } ?: return answer(404, text("Order not found", "الطلب غير موجود"))
                return answer(200).apply { add("package", detail(pack, lang)) }
            }
            "acceptpackage", "unacceptpackage" -> {
                val driver = session(q["user_id"]) ?: return expired
                val pack = packages().firstOrNull { it.str("package_id") == q["package_id"] } ?: return answer(404)
                val holder = pack.get("accepted_by")
                if (holder.isJsonNull) {
                    when {
                        pack.int("status_id") !in listOf(2, 4, 5) -> return answer(400)
                        driver.int("is_authorized") != 1 -> return answer(504)
                        pack.str("team_id") != driver.str("team_id") -> return answer(503)
                        driver.str("wallet_value").toDouble() >= settings().get("amt_limit").asDouble -> return answer(505)
                        packages().count { it.str("accepted_by") == driver.str("id") } >= driver.int("max_packages") -> return answer(502)
                    }
                    pack.addProperty("accepted_by", driver.int("id"))
                } else if (holder.asString == driver.str("id") && pack.str("assigned") == "no") {
                    pack.add("accepted_by", null)
                } else return answer(400)
                return answer(201).apply { add("package", detail(pack, lang)) }
            }
            "getstatus" -> return answer(200).apply {
                add("data", JsonArray().also { a ->
                    statuses().filter { s -> s.getAsJsonArray("types").any { it.asString == q["type"] } }.forEach {
                        a.add(JsonObject().apply { addProperty("status_id", it.int("status_id")); addProperty("name", statusName(it, lang)) })
                    }
                })
            }
            "updatepackagestatus" -> {
                val driver = session(body.str("user_id")) ?: return expired
                val pack = packages().firstOrNull { it.str("package_id") == body.str("package_id") && it.str("accepted_by") == driver.str("id") }
                    ?: return answer(404, text("Order not found", "الطلب غير موجود"))
                val status = statuses().firstOrNull { it.str("status_id") == body.str("status_id") }
                if (status == null || status.getAsJsonArray("types").none { it.asString == driver.str("type") })
                    return answer(400, text("You can't set this status", "لا يمكنك اختيار هذه الحالة"))
                pack.addProperty("status_id", status.int("status_id"))
                return answer(201).apply { add("package", detail(pack, lang)) }
            }
            "editprofile" -> {
                val driver = session(body.str("user_id")) ?: return expired
                if (body.str("password").isNotEmpty() && body.str("old_password") != driver.str("password"))
                    return answer(400, text("The old password is wrong", "كلمة المرور القديمة غير صحيحة"))
                for (field in listOf("name", "password", "email")) {
                    if (body.str(field).isNotEmpty()) driver.addProperty(field, body.str(field))
                }
                for (field in listOf("image", "driver_civil_id", "driver_license", "driver_car_1", "driver_car_2")) {
                    if (body.str(field).isEmpty()) continue
                    val file = "images/${driver.str("id")}-$field-${UUID.randomUUID()}.jpg"
                    uploads[file] = Base64.getDecoder().decode(body.str(field))
                    driver.addProperty(field, file)
                }
                if (documents(driver) == 4) driver.addProperty("is_certified", 1)
                return profile(driver)
            }
            "updatelocation" -> {
                val driver = session(body.str("driver_id")) ?: return expired
                val point = body.str("location").split(",").mapNotNull { it.trim().toDoubleOrNull() }
                if (point.size != 2) return answer(400, text("Unknown location", "موقع غير معروف"))
                driver.addProperty("lat", point[0])
                driver.addProperty("lng", point[1])
                driver.addProperty("located_at", System.currentTimeMillis())
                return answer(201).apply { addProperty("is_online", driver.int("is_online")); addLocation(this, driver, lang) }
            }
            "toggle-online" -> {
                val driver = session(body.str("driver_id")) ?: return expired
                if (!working(driver)) return answer(403, text("Your working time is over", "انتهى وقت عملك"))
                driver.addProperty("is_online", if (body.str("online") == "1") 1 else 0)
                return answer(200, text("Updated", "تم التحديث"))
            }
            "call-driver-areas" -> {
                val driver = session(q["user_id"]) ?: return expired
                val mine = driver.getAsJsonArray("areas").map { it.asInt }
                return answer(200).apply {
                    add("data", JsonArray().also { a ->
                        state.getAsJsonArray("governorates").map { it.asJsonObject }.forEach { g ->
                            val areas = g.getAsJsonArray("areas").map { it.asJsonObject }.filter { it.int("area_id") in mine }
                            if (areas.isNotEmpty()) a.add(JsonObject().apply {
                                addProperty("governorate_id", g.int("governorate_id"))
                                addProperty("name", if (lang == "ar") g.str("name_ar") else g.str("name"))
                                add("areas", JsonArray().also { list ->
                                    areas.forEach { list.add(JsonObject().apply { addProperty("area_id", it.int("area_id")); addProperty("name", areaName(it, lang)) }) }
                                })
                            })
                        }
                    })
                    addProperty("has_call_areas", if (mine.isEmpty()) 0 else 1)
                    add("working_hours", JsonArray().also { a ->
                        hours(driver).forEach { h ->
                            a.add(JsonObject().apply {
                                addProperty("working_day", h[0].asString); addProperty("start_time", h[1].asString)
                                addProperty("end_time", h[2].asString); addProperty("is_break", h[3].asInt)
                            })
                        }
                    })
                }
            }
            "get-user-notifications" -> {
                val driver = session(q["uid"]) ?: return expired
                return answer(200).apply {
                    add("notifications", JsonArray().also { a -> notifications(driver).forEach { a.add(it) } })
                    add("settings", settings().deepCopy().apply { addProperty("is_authorized", driver.int("is_authorized")) })
                    addProperty("wallet_value", driver.str("wallet_value"))
                    add("working_hours", JsonArray().also { a ->
                        hours(driver).filter { it[3].asInt == 0 }.groupBy { it[0].asString }.forEach { (day, list) ->
                            a.add(JsonObject().apply {
                                addProperty("day", day)
                                add("working_hours", JsonArray().also { w ->
                                    list.forEach { h -> w.add(JsonObject().apply { addProperty("is_active", 1); addProperty("time_start", h[1].asString); addProperty("time_end", h[2].asString) }) }
                                })
                            })
                        }
                    })
                }
            }
            "updatenotification" -> {
                val item = allNotifications().firstOrNull { it.str("notification_id") == q["id"] } ?: return answer(404, text("Not found", "غير موجود"))
                item.addProperty("seen", "Yes")
                return answer(200, "").apply { add("data", item) }
            }
            "delete-all-notification" -> {
                val driver = session(q["user_id"]) ?: return expired
                val ids = if (body.has("ids")) body.str("ids").split(",").map { it.trim() } else null
                allNotifications().filter { it.str("driver_id") == driver.str("id") && (ids == null || it.str("notification_id") in ids) }.forEach { removeNotification(it) }
                return answer(200)
            }
            "delete-notification" -> {
                val ids = q["id"].orEmpty().split(",").map { it.trim() }
                allNotifications().filter { it.str("notification_id") in ids }.forEach { removeNotification(it) }
                return answer(200)
            }
        }
        return answer(404, "Unknown call $name")
    }

    private fun list(name: String) = state.getAsJsonArray(name).map { it.asJsonObject }
    private fun drivers() = list("drivers")
    private fun packages() = list("packages")
    private fun statuses() = list("statuses")
    private fun allNotifications() = list("notifications")
    private fun settings() = state.getAsJsonObject("settings")
    private fun notifications(driver: JsonObject) = allNotifications().filter { it.str("driver_id") == driver.str("id") }
    private fun removeNotification(item: JsonObject) = state.getAsJsonArray("notifications").remove(item)
    private fun hours(driver: JsonObject) = driver.getAsJsonArray("working_hours").map { it.asJsonArray }
    private fun statusName(status: JsonObject, lang: String) = if (lang == "ar") status.str("name_ar") else status.str("name")
    private fun areaName(area: JsonObject, lang: String) = if (lang == "ar") area.str("name_ar") else area.str("name")
    private fun url(file: String) = if (file.isEmpty()) "" else baseUrl + file
    private fun documents(driver: JsonObject) =
        listOf("driver_license", "driver_civil_id", "driver_car_1", "driver_car_2").count { driver.str(it).isNotEmpty() }

    /** "1" inside one of today's working (not break) hours */
    private fun working(driver: JsonObject): Boolean {
        val now = LocalDateTime.now()
        val day = now.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.ENGLISH)
        val time = String.format(Locale.ENGLISH, "%02d:%02d", now.hour, now.minute)
        return hours(driver).any { it[3].asInt == 0 && it[0].asString == day && it[1].asString <= time && time < it[2].asString }
    }

    private fun addLocation(target: JsonObject, driver: JsonObject, lang: String) {
        target.addProperty("is_working", if (working(driver)) "1" else "0")
        if (!driver.has("located_at")) return
        val lat = driver.get("lat").asDouble
        val lng = driver.get("lng").asDouble
        val nearest = state.getAsJsonArray("governorates").flatMap { g -> g.asJsonObject.getAsJsonArray("areas").map { it.asJsonObject } }
            .minByOrNull { (it.get("lat").asDouble - lat).let { d -> d * d } + (it.get("lng").asDouble - lng).let { d -> d * d } }!!
        val seconds = (System.currentTimeMillis() - driver.get("located_at").asLong) / 1000
        target.addProperty("last_updated_address", areaName(nearest, lang))
        target.addProperty("last_updated", when {
            seconds < 60 -> if (lang == "ar") "منذ قليل" else "just now"
            seconds < 3600 -> if (lang == "ar") "${seconds / 60} دقيقة" else "${seconds / 60} minutes ago"
            else -> if (lang == "ar") "${seconds / 3600} ساعة" else "${seconds / 3600} hours ago"
        })
    }

    private fun profile(driver: JsonObject) = driver.deepCopy().apply {
        listOf("password", "areas", "working_hours", "max_packages", "lat", "lng", "located_at").forEach { remove(it) }
        listOf("image", "driver_license", "driver_civil_id", "driver_car_1", "driver_car_2").forEach { addProperty(it, url(str(it))) }
        addProperty("profile_status", (20 + 20 * documents(driver)).toString())
        addProperty("status", 200)
    }

    private fun detail(pack: JsonObject, lang: String) = pack.deepCopy().apply {
        val status = statuses().first { it.int("status_id") == pack.int("status_id") }
        addProperty("status", statusName(status, lang))
        addProperty("color", status.str("color"))
        addProperty("accepted", if (pack.get("accepted_by").isJsonNull) "no" else "yes")
        remove("accepted_by")
    }

    private fun JsonObject.str(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""
    private fun JsonObject.int(key: String): Int = get(key)?.takeIf { !it.isJsonNull }?.asInt ?: 0
}
