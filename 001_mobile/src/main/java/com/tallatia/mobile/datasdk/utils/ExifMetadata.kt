/*
 * Flattens one image's EXIF tags and three caller-supplied values into a Gson JsonObject. A caller
 * assigns filename, dateTaken, fileSize and exifInterface on this singleton, then calls toJson.
 * toJson writes the three core values first, then probes a fixed list of tag names one at a time
 * and copies only those whose value is non-null and non-empty. The finished object is passed to
 * Log.d and returned. The four fields live on a shared object and keep their values between calls,
 * so each image's field assignments and its toJson call must run as one uninterrupted sequence.
 */
package com.tallatia.mobile.datasdk.utils

import androidx.exifinterface.media.ExifInterface
import com.google.gson.JsonObject
import com.tallatia.mobile.core.Log

/*
 * This class's role is to separate exif metadata for JSON conversion.
 */
object ExifMetadata {

    // define default name of each properties
    private val FILENAME_KEY = "filename"
    /**
     * JSON key for dateTaken. The three core keys use lower snake case, unlike the tag names
     * written later. If a tag key ever matched one of them, the later addProperty would replace
     * the core value.
     */
    private val DATE_TAKEN_KEY = "date_taken"
    /**
     * JSON key for fileSize. The value is written as a JSON number, because addProperty receives a
     * Long rather than a string.
     */
    private val FILESIZE_KEY = "filesize"

    // define core parameters
    lateinit var filename: String
    /**
     * Capture time supplied by the caller and copied unchanged into date_taken. toJson does no
     * conversion, so its unit is whatever the caller stores. It starts at 0 and, as an object
     * field, keeps its last value. A caller that skips assigning it for a new image emits the
     * previous image's value, or 0 on first use.
     */
    var dateTaken: Long = 0
    /**
     * Size supplied by the caller and emitted as filesize. Like dateTaken, toJson never resets it,
     * so an old value carries over unless it is reassigned before each call.
     */
    var fileSize: Long = 0
    /**
     * Source of every tag value read in toJson. It is lateinit, as is filename, so calling toJson
     * before both are assigned throws UninitializedPropertyAccessException at the first access,
     * and nothing is returned.
     */
    lateinit var exifInterface: ExifInterface

    // check if the tag value exists
    private fun isNonEmpty(str: String?): Boolean {
        // Decides whether a tag is copied. Null, which getAttribute reports for an absent tag, and
        // the zero-length string are rejected, and anything else passes. Whitespace is not
        // trimmed, so a single space has length 1 and is kept, while "" is dropped.
        return str != null && str.length != 0
    }

    /**
     * method to extract the Exif metadata and return back in JSON format
     */
    fun toJson(): JsonObject {
        // A fresh object is built on each call, so only the object fields, not earlier JSON, carry
        // over between calls. Gson's JsonObject keeps insertion order, so the serialized key order
        // follows the order of the addProperty calls below.
        val metadata = JsonObject()

        // pull core parameters
        metadata.addProperty(FILENAME_KEY, filename)
        // The core values are added unconditionally, so these three keys appear in every result
        // even when the image has no tags at all. For example, filename "a.jpg", dateTaken 0,
        // fileSize 2048 and no tags produce {"filename":"a.jpg","date_taken":0,"filesize":2048}.
        metadata.addProperty(DATE_TAKEN_KEY, dateTaken)
        metadata.addProperty(FILESIZE_KEY, fileSize)

        // Every block below follows one pattern. It reads the tag, tests it with isNonEmpty, and
        // on success reads it again and stores that second result under the tag name itself. The
        // JSON key is the exact string passed to getAttribute, so changing a key here changes both
        // the lookup and the output field. If this tag yields "abc", the object gains
        // "ApertureValue":"abc". If it yields null, no key is added, so consumers must treat every
        // tag field as optional.
        if(isNonEmpty(exifInterface.getAttribute("ApertureValue"))) {
            metadata.addProperty("ApertureValue", exifInterface.getAttribute("ApertureValue"))
        }
        // Some tags are named through ExifInterface TAG_ constants and others through string
        // literals. Both reach getAttribute as plain strings, and the JSON key is the constant's
        // string value, not its Kotlin name.
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_ARTIST))) {
            metadata.addProperty(ExifInterface.TAG_ARTIST, exifInterface.getAttribute(ExifInterface.TAG_ARTIST))
        }
        // Values are stored as JSON strings even for numeric tags like this one, because
        // addProperty is called with the String from getAttribute. Consumers must parse any
        // numbers themselves.
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_BITS_PER_SAMPLE))) {
            metadata.addProperty(ExifInterface.TAG_BITS_PER_SAMPLE, exifInterface.getAttribute(ExifInterface.TAG_BITS_PER_SAMPLE))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_BRIGHTNESS_VALUE))) {
            metadata.addProperty(ExifInterface.TAG_BRIGHTNESS_VALUE, exifInterface.getAttribute(ExifInterface.TAG_BRIGHTNESS_VALUE))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_CFA_PATTERN))) {
            metadata.addProperty(ExifInterface.TAG_CFA_PATTERN, exifInterface.getAttribute(ExifInterface.TAG_CFA_PATTERN))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_COLOR_SPACE))) {
            metadata.addProperty(ExifInterface.TAG_COLOR_SPACE, exifInterface.getAttribute(ExifInterface.TAG_COLOR_SPACE))
        }
        if(isNonEmpty(exifInterface.getAttribute("ComponentsConfiguration"))) {
            metadata.addProperty("ComponentsConfiguration", exifInterface.getAttribute("ComponentsConfiguration"))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_COMPRESSED_BITS_PER_PIXEL))) {
            metadata.addProperty(ExifInterface.TAG_COMPRESSED_BITS_PER_PIXEL, exifInterface.getAttribute(ExifInterface.TAG_COMPRESSED_BITS_PER_PIXEL))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_COMPRESSION))) {
            metadata.addProperty(ExifInterface.TAG_COMPRESSION, exifInterface.getAttribute(ExifInterface.TAG_COMPRESSION))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_CONTRAST))) {
            metadata.addProperty(ExifInterface.TAG_CONTRAST, exifInterface.getAttribute(ExifInterface.TAG_CONTRAST))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_COPYRIGHT))) {
            metadata.addProperty(ExifInterface.TAG_COPYRIGHT, exifInterface.getAttribute(ExifInterface.TAG_COPYRIGHT))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_CUSTOM_RENDERED))) {
            metadata.addProperty(ExifInterface.TAG_CUSTOM_RENDERED, exifInterface.getAttribute(ExifInterface.TAG_CUSTOM_RENDERED))
        }
        // The three date-time tags are copied as raw text alongside date_taken. toJson does not
        // reconcile them with dateTaken, so the values can disagree.
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_DATETIME))) {
            metadata.addProperty(ExifInterface.TAG_DATETIME, exifInterface.getAttribute(ExifInterface.TAG_DATETIME))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED))) {
            metadata.addProperty(ExifInterface.TAG_DATETIME_DIGITIZED, exifInterface.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL))) {
            metadata.addProperty(ExifInterface.TAG_DATETIME_ORIGINAL, exifInterface.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL))
        }
        if(isNonEmpty(exifInterface.getAttribute("DeviceSettingDescription"))) {
            metadata.addProperty("DeviceSettingDescription", exifInterface.getAttribute("DeviceSettingDescription"))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_DIGITAL_ZOOM_RATIO))) {
            metadata.addProperty(ExifInterface.TAG_DIGITAL_ZOOM_RATIO, exifInterface.getAttribute(ExifInterface.TAG_DIGITAL_ZOOM_RATIO))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_EXIF_VERSION))) {
            metadata.addProperty(ExifInterface.TAG_EXIF_VERSION, exifInterface.getAttribute(ExifInterface.TAG_EXIF_VERSION))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE))) {
            metadata.addProperty(ExifInterface.TAG_EXPOSURE_BIAS_VALUE, exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_INDEX))) {
            metadata.addProperty(ExifInterface.TAG_EXPOSURE_INDEX, exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_INDEX))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_MODE))) {
            metadata.addProperty(ExifInterface.TAG_EXPOSURE_MODE, exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_MODE))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_PROGRAM))) {
            metadata.addProperty(ExifInterface.TAG_EXPOSURE_PROGRAM, exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_PROGRAM))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME))) {
            metadata.addProperty(ExifInterface.TAG_EXPOSURE_TIME, exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_FILE_SOURCE))) {
            metadata.addProperty(ExifInterface.TAG_FILE_SOURCE, exifInterface.getAttribute(ExifInterface.TAG_FILE_SOURCE))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_FLASH))) {
            metadata.addProperty(ExifInterface.TAG_FLASH, exifInterface.getAttribute(ExifInterface.TAG_FLASH))
        }
        if(isNonEmpty(exifInterface.getAttribute("FlashpixVersion"))) {
            metadata.addProperty("FlashpixVersion", exifInterface.getAttribute("FlashpixVersion"))
        }
        if(isNonEmpty(exifInterface.getAttribute("FlashEnergy"))) {
            metadata.addProperty("FlashEnergy", exifInterface.getAttribute("FlashEnergy"))
        }
        // FocalLength and the 35 mm equivalent are independent keys, so either one can be present
        // without the other.
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH))) {
            metadata.addProperty(ExifInterface.TAG_FOCAL_LENGTH, exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM))) {
            metadata.addProperty(ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM, exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM))
        }
        if(isNonEmpty(exifInterface.getAttribute("FocalPlaneResolutionUnit"))) {
            metadata.addProperty("FocalPlaneResolutionUnit", exifInterface.getAttribute("FocalPlaneResolutionUnit"))
        }
        if(isNonEmpty(exifInterface.getAttribute("FocalPlaneXResolution"))) {
            metadata.addProperty("FocalPlaneXResolution", exifInterface.getAttribute("FocalPlaneXResolution"))
        }
        if(isNonEmpty(exifInterface.getAttribute("FocalPlaneYResolution"))) {
            metadata.addProperty("FocalPlaneYResolution", exifInterface.getAttribute("FocalPlaneYResolution"))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER))) {
            metadata.addProperty(ExifInterface.TAG_F_NUMBER, exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_GAIN_CONTROL))) {
            metadata.addProperty(ExifInterface.TAG_GAIN_CONTROL, exifInterface.getAttribute(ExifInterface.TAG_GAIN_CONTROL))
        }
        // GPS tags are copied one by one, each independently. A coordinate tag can appear without
        // its matching _REF tag, or the reverse, when only one is non-empty, so consumers pairing
        // them must check both keys.
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE))) {
            metadata.addProperty(ExifInterface.TAG_GPS_ALTITUDE, exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF))) {
            metadata.addProperty(ExifInterface.TAG_GPS_ALTITUDE_REF, exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF))
        }
        if(isNonEmpty(exifInterface.getAttribute("GPSAreaInformation"))) {
            metadata.addProperty("GPSAreaInformation", exifInterface.getAttribute("GPSAreaInformation"))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_GPS_DATESTAMP))) {
            metadata.addProperty(ExifInterface.TAG_GPS_DATESTAMP, exifInterface.getAttribute(ExifInterface.TAG_GPS_DATESTAMP))
        }
        // The destination, differential and direction GPS tags here are named by literals. If a
        // literal does not match a tag the interface reports, the null result means its block adds
        // nothing, and no error surfaces in this method.
        if(isNonEmpty(exifInterface.getAttribute("GPSDestBearing"))) {
            metadata.addProperty("GPSDestBearing", exifInterface.getAttribute("GPSDestBearing"))
        }
        if(isNonEmpty(exifInterface.getAttribute("GPSDestBearingRef"))) {
            metadata.addProperty("GPSDestBearingRef", exifInterface.getAttribute("GPSDestBearingRef"))
        }
        if(isNonEmpty(exifInterface.getAttribute("GPSDestDistance"))) {
            metadata.addProperty("GPSDestDistance", exifInterface.getAttribute("GPSDestDistance"))
        }
        if(isNonEmpty(exifInterface.getAttribute("GPSDestDistanceRef"))) {
            metadata.addProperty("GPSDestDistanceRef", exifInterface.getAttribute("GPSDestDistanceRef"))
        }
        if(isNonEmpty(exifInterface.getAttribute("GPSDestLatitude"))) {
            metadata.addProperty("GPSDestLatitude", exifInterface.getAttribute("GPSDestLatitude"))
        }
        if(isNonEmpty(exifInterface.getAttribute("GPSDestLatitudeRef"))) {
            metadata.addProperty("GPSDestLatitudeRef", exifInterface.getAttribute("GPSDestLatitudeRef"))
        }
        if(isNonEmpty(exifInterface.getAttribute("GPSDestLongitude"))) {
            metadata.addProperty("GPSDestLongitude", exifInterface.getAttribute("GPSDestLongitude"))
        }
        if(isNonEmpty(exifInterface.getAttribute("GPSDestLongitudeRef"))) {
            metadata.addProperty("GPSDestLongitudeRef", exifInterface.getAttribute("GPSDestLongitudeRef"))
        }
        if(isNonEmpty(exifInterface.getAttribute("GPSDifferential"))) {
            metadata.addProperty("GPSDifferential", exifInterface.getAttribute("GPSDifferential"))
        }
        if(isNonEmpty(exifInterface.getAttribute("GPSDOP"))) {
            metadata.addProperty("GPSDOP", exifInterface.getAttribute("GPSDOP"))
        }
        if(isNonEmpty(exifInterface.getAttribute("GPSImgDirection"))) {
            metadata.addProperty("GPSImgDirection", exifInterface.getAttribute("GPSImgDirection"))
        }
        if(isNonEmpty(exifInterface.getAttribute("GPSImgDirectionRef"))) {
            metadata.addProperty("GPSImgDirectionRef", exifInterface.getAttribute("GPSImgDirectionRef"))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE))) {
            metadata.addProperty(ExifInterface.TAG_GPS_LATITUDE, exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF))) {
            metadata.addProperty(ExifInterface.TAG_GPS_LATITUDE_REF, exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE))) {
            metadata.addProperty(ExifInterface.TAG_GPS_LONGITUDE, exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF))) {
            metadata.addProperty(ExifInterface.TAG_GPS_LONGITUDE_REF, exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF))
        }
        if(isNonEmpty(exifInterface.getAttribute("GPSMapDatum"))) {
            metadata.addProperty("GPSMapDatum", exifInterface.getAttribute("GPSMapDatum"))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_GPS_MEASURE_MODE))) {
            metadata.addProperty(ExifInterface.TAG_GPS_MEASURE_MODE, exifInterface.getAttribute(ExifInterface.TAG_GPS_MEASURE_MODE))
        }
        if(isNonEmpty(exifInterface.getAttribute("GPSProcessingMethod"))) {
            metadata.addProperty("GPSProcessingMethod", exifInterface.getAttribute("GPSProcessingMethod"))
        }
        if(isNonEmpty(exifInterface.getAttribute("GPSSatellites"))) {
            metadata.addProperty("GPSSatellites", exifInterface.getAttribute("GPSSatellites"))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_GPS_SPEED))) {
            metadata.addProperty(ExifInterface.TAG_GPS_SPEED, exifInterface.getAttribute(ExifInterface.TAG_GPS_SPEED))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_GPS_SPEED_REF))) {
            metadata.addProperty(ExifInterface.TAG_GPS_SPEED_REF, exifInterface.getAttribute(ExifInterface.TAG_GPS_SPEED_REF))
        }
        if(isNonEmpty(exifInterface.getAttribute("GPSStatus"))) {
            metadata.addProperty("GPSStatus", exifInterface.getAttribute("GPSStatus"))
        }
        // The GPS time and GPSDateStamp are separate keys. Combining them into one instant is left
        // to whoever reads the JSON.
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP))) {
            metadata.addProperty(ExifInterface.TAG_GPS_TIMESTAMP, exifInterface.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP))
        }
        if(isNonEmpty(exifInterface.getAttribute("GPSTrack"))) {
            metadata.addProperty("GPSTrack", exifInterface.getAttribute("GPSTrack"))
        }
        if(isNonEmpty(exifInterface.getAttribute("GPSTrackRef"))) {
            metadata.addProperty("GPSTrackRef", exifInterface.getAttribute("GPSTrackRef"))
        }
        if(isNonEmpty(exifInterface.getAttribute("GPSVersionID"))) {
            metadata.addProperty("GPSVersionID", exifInterface.getAttribute("GPSVersionID"))
        }
        if(isNonEmpty(exifInterface.getAttribute("ImageDescription"))) {
            metadata.addProperty("ImageDescription", exifInterface.getAttribute("ImageDescription"))
        }
        // Image dimensions come from the tags stored in the image, independent of fileSize. Each
        // key appears only when present, so width can appear without length.
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH))) {
            metadata.addProperty(ExifInterface.TAG_IMAGE_LENGTH, exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH))
        }
        if(isNonEmpty(exifInterface.getAttribute("ImageUniqueID"))) {
            metadata.addProperty("ImageUniqueID", exifInterface.getAttribute("ImageUniqueID"))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH))) {
            metadata.addProperty(ExifInterface.TAG_IMAGE_WIDTH, exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH))
        }
        if(isNonEmpty(exifInterface.getAttribute("InteroperabilityIndex"))) {
            metadata.addProperty("InteroperabilityIndex", exifInterface.getAttribute("InteroperabilityIndex"))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS))) {
            metadata.addProperty(ExifInterface.TAG_ISO_SPEED_RATINGS, exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS))
        }
        // These two tags are copied as text like any other. toJson does not use them to locate or
        // read any embedded image data.
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_JPEG_INTERCHANGE_FORMAT))) {
            metadata.addProperty(ExifInterface.TAG_JPEG_INTERCHANGE_FORMAT, exifInterface.getAttribute(ExifInterface.TAG_JPEG_INTERCHANGE_FORMAT))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_JPEG_INTERCHANGE_FORMAT_LENGTH))) {
            metadata.addProperty(ExifInterface.TAG_JPEG_INTERCHANGE_FORMAT_LENGTH, exifInterface.getAttribute(ExifInterface.TAG_JPEG_INTERCHANGE_FORMAT_LENGTH))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_LIGHT_SOURCE))) {
            metadata.addProperty(ExifInterface.TAG_LIGHT_SOURCE, exifInterface.getAttribute(ExifInterface.TAG_LIGHT_SOURCE))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_MAKE))) {
            metadata.addProperty(ExifInterface.TAG_MAKE, exifInterface.getAttribute(ExifInterface.TAG_MAKE))
        }
        // The maker note goes into the returned JSON and into the logged string in whatever form
        // getAttribute returns. No length limit is applied here, so a large value enlarges both.
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_MAKER_NOTE))) {
            metadata.addProperty(ExifInterface.TAG_MAKER_NOTE, exifInterface.getAttribute(ExifInterface.TAG_MAKER_NOTE))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_MAX_APERTURE_VALUE))) {
            metadata.addProperty(ExifInterface.TAG_MAX_APERTURE_VALUE, exifInterface.getAttribute(ExifInterface.TAG_MAX_APERTURE_VALUE))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_METERING_MODE))) {
            metadata.addProperty(ExifInterface.TAG_METERING_MODE, exifInterface.getAttribute(ExifInterface.TAG_METERING_MODE))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_MODEL))) {
            metadata.addProperty(ExifInterface.TAG_MODEL, exifInterface.getAttribute(ExifInterface.TAG_MODEL))
        }
        if(isNonEmpty(exifInterface.getAttribute("OECF"))) {
            metadata.addProperty("OECF", exifInterface.getAttribute("OECF"))
        }
        // Orientation is copied as the tag's string and is not applied. Any rotation a consumer
        // needs must be derived from this value elsewhere.
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION))) {
            metadata.addProperty(ExifInterface.TAG_ORIENTATION, exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_PHOTOMETRIC_INTERPRETATION))) {
            metadata.addProperty(ExifInterface.TAG_PHOTOMETRIC_INTERPRETATION, exifInterface.getAttribute(ExifInterface.TAG_PHOTOMETRIC_INTERPRETATION))
        }
        // PixelXDimension and PixelYDimension are copied in addition to ImageWidth and ImageLength
        // above. When both pairs exist, the JSON carries both, with no check that they agree.
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION))) {
            metadata.addProperty(ExifInterface.TAG_PIXEL_X_DIMENSION, exifInterface.getAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_PIXEL_Y_DIMENSION))) {
            metadata.addProperty(ExifInterface.TAG_PIXEL_Y_DIMENSION, exifInterface.getAttribute(ExifInterface.TAG_PIXEL_Y_DIMENSION))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_PLANAR_CONFIGURATION))) {
            metadata.addProperty(ExifInterface.TAG_PLANAR_CONFIGURATION, exifInterface.getAttribute(ExifInterface.TAG_PLANAR_CONFIGURATION))
        }
        if(isNonEmpty(exifInterface.getAttribute("PrimaryChromaticities"))) {
            metadata.addProperty("PrimaryChromaticities", exifInterface.getAttribute("PrimaryChromaticities"))
        }
        if(isNonEmpty(exifInterface.getAttribute("ReferenceBlackWhite"))) {
            metadata.addProperty("ReferenceBlackWhite", exifInterface.getAttribute("ReferenceBlackWhite"))
        }
        if(isNonEmpty(exifInterface.getAttribute("RelatedSoundFile"))) {
            metadata.addProperty("RelatedSoundFile", exifInterface.getAttribute("RelatedSoundFile"))
        }
        // The resolution unit is emitted separately from the XResolution and YResolution literals
        // further down. A reader combining them must look up all three keys.
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_RESOLUTION_UNIT))) {
            metadata.addProperty(ExifInterface.TAG_RESOLUTION_UNIT, exifInterface.getAttribute(ExifInterface.TAG_RESOLUTION_UNIT))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_ROWS_PER_STRIP))) {
            metadata.addProperty(ExifInterface.TAG_ROWS_PER_STRIP, exifInterface.getAttribute(ExifInterface.TAG_ROWS_PER_STRIP))
        }
        if(isNonEmpty(exifInterface.getAttribute("SamplesPerPixel"))) {
            metadata.addProperty("SamplesPerPixel", exifInterface.getAttribute("SamplesPerPixel"))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_SATURATION))) {
            metadata.addProperty(ExifInterface.TAG_SATURATION, exifInterface.getAttribute(ExifInterface.TAG_SATURATION))
        }
        if(isNonEmpty(exifInterface.getAttribute("SceneCaptureType"))) {
            metadata.addProperty("SceneCaptureType", exifInterface.getAttribute("SceneCaptureType"))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_SCENE_TYPE))) {
            metadata.addProperty(ExifInterface.TAG_SCENE_TYPE, exifInterface.getAttribute(ExifInterface.TAG_SCENE_TYPE))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_SENSING_METHOD))) {
            metadata.addProperty(ExifInterface.TAG_SENSING_METHOD, exifInterface.getAttribute(ExifInterface.TAG_SENSING_METHOD))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_SHARPNESS))) {
            metadata.addProperty(ExifInterface.TAG_SHARPNESS, exifInterface.getAttribute(ExifInterface.TAG_SHARPNESS))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_SHUTTER_SPEED_VALUE))) {
            metadata.addProperty(ExifInterface.TAG_SHUTTER_SPEED_VALUE, exifInterface.getAttribute(ExifInterface.TAG_SHUTTER_SPEED_VALUE))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_SOFTWARE))) {
            metadata.addProperty(ExifInterface.TAG_SOFTWARE, exifInterface.getAttribute(ExifInterface.TAG_SOFTWARE))
        }
        if(isNonEmpty(exifInterface.getAttribute("SpatialFrequencyResponse"))) {
            metadata.addProperty("SpatialFrequencyResponse", exifInterface.getAttribute("SpatialFrequencyResponse"))
        }
        if(isNonEmpty(exifInterface.getAttribute("SpectralSensitivity"))) {
            metadata.addProperty("SpectralSensitivity", exifInterface.getAttribute("SpectralSensitivity"))
        }
        if(isNonEmpty(exifInterface.getAttribute("StripByteCounts"))) {
            metadata.addProperty("StripByteCounts", exifInterface.getAttribute("StripByteCounts"))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_STRIP_OFFSETS))) {
            metadata.addProperty(ExifInterface.TAG_STRIP_OFFSETS, exifInterface.getAttribute(ExifInterface.TAG_STRIP_OFFSETS))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_SUBJECT_AREA))) {
            metadata.addProperty(ExifInterface.TAG_SUBJECT_AREA, exifInterface.getAttribute(ExifInterface.TAG_SUBJECT_AREA))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_SUBJECT_DISTANCE))) {
            metadata.addProperty(ExifInterface.TAG_SUBJECT_DISTANCE, exifInterface.getAttribute(ExifInterface.TAG_SUBJECT_DISTANCE))
        }
        if(isNonEmpty(exifInterface.getAttribute("SubjectDistanceRange"))) {
            metadata.addProperty("SubjectDistanceRange", exifInterface.getAttribute("SubjectDistanceRange"))
        }
        if(isNonEmpty(exifInterface.getAttribute("SubjectLocation"))) {
            metadata.addProperty("SubjectLocation", exifInterface.getAttribute("SubjectLocation"))
        }
        // SUBSEC_TIME uses a constant, while the digitized and original variants just below use
        // literals. All three are independent keys and are not merged into the DateTime values.
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_SUBSEC_TIME))) {
            metadata.addProperty(ExifInterface.TAG_SUBSEC_TIME, exifInterface.getAttribute(ExifInterface.TAG_SUBSEC_TIME))
        }
        if(isNonEmpty(exifInterface.getAttribute("SubSecTimeDigitized"))) {
            metadata.addProperty("SubSecTimeDigitized", exifInterface.getAttribute("SubSecTimeDigitized"))
        }
        if(isNonEmpty(exifInterface.getAttribute("SubSecTimeOriginal"))) {
            metadata.addProperty("SubSecTimeOriginal", exifInterface.getAttribute("SubSecTimeOriginal"))
        }
        if(isNonEmpty(exifInterface.getAttribute("ThumbnailImageLength"))) {
            metadata.addProperty("ThumbnailImageLength", exifInterface.getAttribute("ThumbnailImageLength"))
        }
        if(isNonEmpty(exifInterface.getAttribute("ThumbnailImageWidth"))) {
            metadata.addProperty("ThumbnailImageWidth", exifInterface.getAttribute("ThumbnailImageWidth"))
        }
        if(isNonEmpty(exifInterface.getAttribute("TransferFunction"))) {
            metadata.addProperty("TransferFunction", exifInterface.getAttribute("TransferFunction"))
        }
        // Free-text tags like this one pass through unmodified. Gson escapes quotes and control
        // characters when the object is serialized, so the output stays well-formed JSON.
        if(isNonEmpty(exifInterface.getAttribute("UserComment"))) {
            metadata.addProperty("UserComment", exifInterface.getAttribute("UserComment"))
        }
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_WHITE_BALANCE))) {
            metadata.addProperty(ExifInterface.TAG_WHITE_BALANCE, exifInterface.getAttribute(ExifInterface.TAG_WHITE_BALANCE))
        }
        if(isNonEmpty(exifInterface.getAttribute("WhitePoint"))) {
            metadata.addProperty("WhitePoint", exifInterface.getAttribute("WhitePoint"))
        }
        if(isNonEmpty(exifInterface.getAttribute("XResolution"))) {
            metadata.addProperty("XResolution", exifInterface.getAttribute("XResolution"))
        }
        if(isNonEmpty(exifInterface.getAttribute("YCbCrCoefficients"))) {
            metadata.addProperty("YCbCrCoefficients", exifInterface.getAttribute("YCbCrCoefficients"))
        }
        if(isNonEmpty(exifInterface.getAttribute("YCbCrPositioning"))) {
            metadata.addProperty("YCbCrPositioning", exifInterface.getAttribute("YCbCrPositioning"))
        }
        // This is the last constant-named tag before logging. A tag appended at the end of this
        // list also lands last in the JSON key order, since the object keeps insertion order.
        if(isNonEmpty(exifInterface.getAttribute(ExifInterface.TAG_Y_CB_CR_SUB_SAMPLING))) {
            metadata.addProperty(ExifInterface.TAG_Y_CB_CR_SUB_SAMPLING, exifInterface.getAttribute(ExifInterface.TAG_Y_CB_CR_SUB_SAMPLING))
        }
        if(isNonEmpty(exifInterface.getAttribute("YResolution"))) {
            metadata.addProperty("YResolution", exifInterface.getAttribute("YResolution"))
        }

        // The whole object, including any GPS and free-text fields found above, is serialized to
        // one compact JSON string. That string is passed to Log.d under the EXIF tag, and toString
        // builds it on every call, whatever Log.d then does with it.
        Log.d("EXIF", metadata.toString())
        // Returns the same instance that was logged. Nothing in this object keeps a reference to
        // it after return, so the caller owns it and may change it freely.
        return metadata
    }
}
