package com.cylara.adapters.component

import android.view.View
import android.widget.TextView
import com.cylara.R
import com.cylara.model.structures.LocalWeatherResponse
import com.cylara.views.setGone

/**
 * Fills the weather part of the local news tile: the current temperature and conditions, or the
 * error label when no weather has been loaded.
 */
class LocalNewsWeatherRecyclerViewBinder(weather: LocalWeatherResponse?, view: View) {
    init {
        val temperature = view.findViewById<TextView>(R.id.tv_weather_current_temperature)
        val description = view.findViewById<TextView>(R.id.tv_weather_current_description)
        val error = view.findViewById<TextView>(R.id.tv_weather_error_message_label)
        val hasWeather = weather?.temperature != null
        temperature.setGone(!hasWeather)
        description.setGone(!hasWeather)
        error.setGone(hasWeather)
        if (hasWeather) {
            temperature.text = weather?.temperature + view.context.getString(R.string.local_weather_degree_sign)
            description.text = weather?.description
        } else {
            error.text = view.context.getString(R.string.local_weather_error_body_label)
        }
    }
}
