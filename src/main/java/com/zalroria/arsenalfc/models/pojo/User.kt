package com.zalroria.arsenalfc.models.pojo

/** The user as the API returns it; a missing coordinate reads as "" */
class User(val latitude: String = "", val longitude: String = "")
