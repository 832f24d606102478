package com.tallatia.mobile.core.http

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.tinder.scarlet.Message
import com.tinder.scarlet.MessageAdapter

import java.io.OutputStreamWriter
import java.lang.reflect.Type
import java.nio.charset.StandardCharsets

import okio.Buffer

/**
 * A [[Message]] adapter that uses Gson for serializing and deserializing data.
 *
 * After parsing, every field that is not declared as nullable is checked to be initialized.
 *
 * @param gson the [[Gson]] instance that will be responsible for serializing the data
 * @param adapter the adapter that will be responsible for reading and writing data as JSON
 */
class GsonMessageAdapter<T> private constructor(private val gson: Gson,
                                                private val adapter: TypeAdapter<T>) : MessageAdapter<T> {

    /*
     * Deserialize the JSON text from the reader and convert it to a value of the specified type.
     * @throws NullPointerException if the parsed object is null.
     * @throws UninitializedFieldException if any non-nullable field in the Model object is null.
     */
    private fun parse(json: String) = gson.newJsonReader(json.reader())
        .run { adapter.read(this)!! }
        .also { it.validateNonNullFields() }

    /*
     * Kotlin has no runtime non-null constraint and Gson fills fields through reflection, so every declared
     * field that does not belong to a nullable Kotlin member is checked here to be non-null.
     */
    @Suppress("ThrowableNotThrown")
    private fun Any.validateNonNullFields() =
        this::class.members.toTypedArray()
            .filter { it.returnType.isMarkedNullable }
            .map { it.name }.let { nullable ->
                this.javaClass.declaredFields
                    .filterNot { nullable.contains(it.name) }
                    .forEach {
                        // Fields may be private, so access must be enabled before reading them
                        // through reflection.
                        it.isAccessible = true
                        // Only fields declared by the object's own class are checked; inherited
                        // ones are not. A null here means the JSON omitted or nulled a value whose
                        // Kotlin member is non-nullable.
                        if (it.get(this) == null) {
                            throw UninitializedFieldException(it.name)
                        }
                    }
            }

    /**
     * Convert a [[com.tinder.scarlet.Message]] to deserialized data.
     *
     * @param message the [[com.tinder.scarlet.Message]] to convert.
     * @return the deserialized data.
     */
    override fun fromMessage(message: Message): T =
        when (message) {
            is Message.Text -> message.value
            is Message.Bytes -> message.value.toString(Charsets.UTF_8)
        }.let { parse(it) }

    /**
     * Convert data to a [[com.tinder.scarlet.Message]].
     *
     * @param data the data to convert.
     * @return the [[com.tinder.scarlet.Message]] that will be sent to
     * the WebSocket.
     */
    override fun toMessage(data: T): Message =
        Buffer().apply { gson.newJsonWriter(OutputStreamWriter(outputStream(), StandardCharsets.UTF_8))
            .also { adapter.write(it, data) }
            .run { close() }
        }.readByteString().utf8().let { Message.Text(it) }

    /**
     * Propagates out of fromMessage, so one incomplete message fails its whole parse instead of
     * yielding a half-filled object.
     */
    class UninitializedFieldException(fieldName: String): RuntimeException("Field $fieldName was not initialized!")

    /**
     * Create instances of [[com.tinder.scarlet.MessageAdapter]] that uses
     * [[Gson]]
     *
     * @param gson The [[Gson]] instance that will be used to convert data
     */
    class GsonMessageAdapterFactory(private val gson: Gson = GsonMessageAdapterFactory.defaultGson) : MessageAdapter.Factory {

        /**
         * Returns a message adapter that uses [[Gson]] for the given [[Type]].
         *
         * @param type The target type to convert.
         */
        override fun create(type: Type, annotations: Array<Annotation>): MessageAdapter<*> =
            gson.getAdapter(TypeToken.get(type)).let { GsonMessageAdapter(gson, it) }

        /**
         * A single Gson instance is shared by every factory created without an explicit one.
         */
        companion object FactoryDefaults {
            private val defaultGson = Gson()
        }
    }
}
