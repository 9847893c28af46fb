package com.zalroria.arsenalfc.models.pojo

import com.zalroria.arsenalfc.helpers.Constants

/** API settings, stored as JSON by SettingsManager.setApiSettings and read back with Gson */
class ApiSettings(var baseUrl: String = Constants.BASE_URL)
