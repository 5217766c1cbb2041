/*
 * Turns a JSON message with "cmd", "success" and "tcData" into a Consent, keeping tcData both
 * decoded and as raw JSON text.
 */
package com.evdero.baseutils

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class ConsentParser {

    companion object {

        /**
         * Unknown keys are ignored, so tcData may carry fields the decoded type lacks.
         */
        private val json = Json { ignoreUnknownKeys = true }

        fun parse(jsonString: String): Consent {
            val jsonObj = json.parseToJsonElement(jsonString).jsonObject

            // getValue throws when a key is absent, so all three keys are required.
            val tcData = jsonObj.getValue("tcData")
            val cmd = jsonObj.getValue("cmd").jsonPrimitive.content

            return Consent(
                cmd = cmd,
                tcData = json.decodeFromJsonElement(tcData),
                tcDataJSON = tcData.jsonObject.toString(),
                success = jsonObj.getValue("success").jsonPrimitive.boolean
            )
        }
    }
}
