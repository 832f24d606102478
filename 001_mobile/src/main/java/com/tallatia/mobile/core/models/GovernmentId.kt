/*
 * Pairs a government ID's type with its value; both can be changed.
 */
package com.tallatia.mobile.core.models

class GovernmentId(var type: String, var value: String)
