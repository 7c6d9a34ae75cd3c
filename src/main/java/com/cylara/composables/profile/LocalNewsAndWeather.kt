/*
 * Renders the local news and weather section of a profile screen. Registered and subscriber
 * accounts get an editable ZIP code field, and every other account gets a disabled field inside a
 * clickable card. LocalNewsAndWeather picks a wrapper by account status, and the wrapper passes
 * its settings through LocalNewsAndWeatherContent and UseZipCode down to BottomLineZipField. The
 * field accepts up to five digits and reports each accepted edit through onPendingZipChange. It
 * asks the local news manager to resolve a complete ZIP, and it calls onZipCodeChange only after
 * that lookup succeeds, so the parent sees a confirmed value later than a pending one.
 */
package com.cylara.composables.profile

import android.location.Location
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalAutofillManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import com.cylara.R
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.repositories.AccountStatus
import com.cylara.localnews.LocalLocalNewsManager
import com.cylara.localnews.LocationException
import com.cylara.localnews.LocationListener
import com.cylara.ui.theme.Blue40
import com.cylara.ui.theme.Grey50
import com.cylara.ui.theme.Red50

/**
 * Matches exactly five digits with nothing before or after, so "12345" passes while "1234",
 * "123456" and the ZIP+4 form "12345-6789" fail.
 */
private val zipCodeRegex = "^\\d{5}$".toRegex()

/**
 * Checks for a complete ZIP code; partial input while typing is checked separately by
 * isValidZipCodeInput.
 */
fun isValidZipCode(input: String): Boolean {
  return zipCodeRegex.matches(input)
}

/**
 * Puts a label above the ZIP field. The field is enabled only when isRegistered is true, a null
 * zipCode starts the field empty, and a null onZipCodeChange becomes a no-op.
 */
@Composable
private fun UseZipCode(
  isRegistered: Boolean,
  zipCode: String?,
  modifier: Modifier = Modifier,
  onZipCodeChange: ((String) -> Unit)? = null,
  onPendingZipChange: ((String) -> Unit)? = null,
) {
  // Merging descendants makes accessibility services treat the label and field as one node.
  ConstraintLayout(
    modifier =
      modifier
        .semantics(mergeDescendants = true) {}
        .fillMaxWidth()
        .wrapContentHeight(Alignment.Top),
  ) {
    val (textRef, zipPickerRef) = createRefs()

    Text(
      stringResource(R.string.local_news_and_weather_use_zipcode),
      modifier =
        Modifier.constrainAs(textRef) {
          start.linkTo(parent.start)
          top.linkTo(parent.top)
        },
      style =
        TextStyles.tertiaryText().copy(
          color = Color.Black,
          fontSize = 20.sp,
          fontWeight = FontWeight.SemiBold,
          textAlign = TextAlign.Start,
          lineHeight = 22.sp,
        ),
    )

    BottomLineZipField(
      zipCode = zipCode.orEmpty(),
      onZipCodeChange = onZipCodeChange ?: {},
      enabled = isRegistered,
      modifier =
        Modifier
          .testTag("local-news-and-weather-zip-code")
          .constrainAs(zipPickerRef) {
            // Lines the field up with the label's start edge, 8dp below it.
            start.linkTo(textRef.start)
            top.linkTo(textRef.bottom, margin = 8.dp)
          },
      defaultZipcode = stringResource(R.string.local_news_and_weather_default_zipcode),
      onPendingZipChange = onPendingZipChange,
    )
  }
}

/**
 * Underline-style ZIP input that owns its own loading and error state and commits a ZIP to the
 * parent only after the location lookup succeeds.
 */
@Suppress("CyclomaticComplexMethod")
@Composable
private fun BottomLineZipField(
  zipCode: String,
  onZipCodeChange: (String) -> Unit,
  enabled: Boolean,
  modifier: Modifier = Modifier,
  defaultZipcode: String = "00000",
  onPendingZipChange: ((String) -> Unit)? = null,
) {
  val autofillManager = LocalAutofillManager.current
  val keyboardController = LocalSoftwareKeyboardController.current
  val focusManager = LocalFocusManager.current
  val localNewsManager = LocalLocalNewsManager.current
  // The zipCode parameter seeds the text only on first composition, and the saved value survives
  // configuration changes, so a later zipCode from the parent does not replace what is in the
  // field.
  var zipValue by rememberSaveable(stateSaver = TextFieldValue.Saver) {
    mutableStateOf(TextFieldValue(zipCode))
  }
  // Not saveable, so the loading state resets to false if the state is recreated while a lookup is
  // pending.
  var isLoading by remember { mutableStateOf(false) }
  var showZipError by rememberSaveable { mutableStateOf(false) }
  var locationError by rememberSaveable { mutableStateOf(false) }

  // A failed lookup always shows the error. A format error shows only when flagged, non-empty and
  // incomplete: "123" after losing focus shows it, while an empty field never does.
  val showError =
    locationError || (showZipError && zipValue.text.isNotEmpty() && !isValidZipCode(zipValue.text))

  // Sends the ZIP with ", USA" appended, so "90210" becomes "90210, USA". An incomplete ZIP skips
  // the lookup and is flagged as a location error.
  val handleZipCodeChange = { zip: String ->
    if (isValidZipCode(zip)) {
      isLoading = true
      localNewsManager?.requestLocationByZipcode(
        zipCode = "$zip, USA",
        locationListener = object : LocationListener {
          // The location argument is not inspected, so a null location still commits the ZIP to
          // the parent and clears the error.
          override fun onSuccess(location: Location?) {
            onZipCodeChange(zip)
            locationError = false
            isLoading = false
          }

          // The parent keeps its previous ZIP because onZipCodeChange is not called; the field
          // keeps the rejected text and shows the error.
          override fun onError(exception: LocationException) {
            locationError = true
            isLoading = false
          }
        },
      )
    } else {
      isLoading = false
      locationError = true
    }
  }

  Column(
    modifier = modifier.width(150.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    // Edits that fail isValidZipCodeInput are dropped, so typing "a" after "1234" leaves the field
    // unchanged. Accepted edits clear only the format error; locationError stays set until a later
    // lookup succeeds.
    BasicTextField(
      value = zipValue,
      onValueChange = { newValue ->
        val newText = newValue.text
        if (newText.isValidZipCodeInput()) {
          zipValue = newValue
          showZipError = false
          onPendingZipChange?.invoke(newText)
        }
      },
      modifier =
        Modifier
          .testTag("local-news-and-weather-zip-code-input")
          .fillMaxWidth()
          .padding(top = 8.dp, bottom = 4.dp)
          .semantics {
            // Tags the field as a postal code for autofill services.
            contentType = ContentType.PostalCode
          }
          .onFocusChanged { focusState ->
            if (!focusState.isFocused && isValidZipCode(zipValue.text) && zipValue.text != zipCode && !isLoading) {
              // Committing before the lookup records the entered ZIP with the autofill service.
              autofillManager?.commit()
              handleZipCodeChange(zipValue.text)
            } else if (!isValidZipCode(zipValue.text)) {
              showZipError = true
            }
          },
      enabled = enabled && !isLoading,
      readOnly = isLoading,
      textStyle =
        TextStyles.tertiaryText().copy(
          color = if (enabled) Color.Black else Grey50,
          fontSize = 20.sp,
          fontWeight = FontWeight.SemiBold,
          textAlign = TextAlign.Start,
          lineHeight = 22.sp,
        ),
      keyboardOptions =
        KeyboardOptions(
          capitalization = KeyboardCapitalization.None,
          autoCorrectEnabled = false,
          keyboardType = KeyboardType.Number,
          imeAction = if (zipValue.text.isValidZipCodeInput()) ImeAction.Done else ImeAction.Previous,
          showKeyboardOnFocus = true, // Ensure keyboard shows when focused
        ),
      keyboardActions =
        KeyboardActions(
          onDone = {
            keyboardController?.hide()
            if (isValidZipCode(zipValue.text)) {
              // Unlike the blur path, this does not compare against the current zipCode, so
              // pressing Done resubmits an unchanged complete ZIP.
              autofillManager?.commit()
              handleZipCodeChange(zipValue.text)
              // Focus is cleared after the lookup sets isLoading, so the blur handler's !isLoading
              // check keeps it from starting a second lookup while the first is pending.
              focusManager.clearFocus()
            } else if (zipValue.text.isNotEmpty()) {
              // Done on an empty field does nothing beyond hiding the keyboard.
              showZipError = true
            }
          },
        ),
      singleLine = true,
      decorationBox = { innerTextField ->
        Box(
          modifier = Modifier.fillMaxWidth(),
          contentAlignment = Alignment.TopStart,
        ) {
          // The placeholder and the inner field are stacked in the Box, so the placeholder shows
          // beneath the cursor only while the text is empty.
          if (zipValue.text.isEmpty()) {
            Text(
              text = defaultZipcode,
              style =
                TextStyles.tertiaryText().copy(
                  color = Grey50,
                  fontSize = 20.sp,
                  fontWeight = FontWeight.SemiBold,
                  textAlign = TextAlign.Start,
                  lineHeight = 22.sp,
                ),
            )
          }
          innerTextField()
          // Inside a Box the spacer overlaps the other children rather than pushing them apart, so
          // the spinner is placed only by its center alignment.
          if (isLoading) {
            Spacer(modifier = Modifier.width(8.dp))
            CircularProgressIndicator(
              modifier =
                Modifier
                  .size(16.dp)
                  .align(Alignment.Center),
              strokeWidth = 2.dp,
            )
          }
        }
      },
    )

    Spacer(modifier = Modifier.height(2.dp))

    // The underline colour follows a priority order: red for any error, then black when enabled,
    // otherwise grey.
    Box(
      modifier =
        Modifier
          .fillMaxWidth()
          .height(1.dp)
          .background(
            color =
              when {
                showError -> Red50
                enabled -> Color.Black
                else -> Grey50
              },
          ),
    )

    if (showError) {
      Spacer(modifier = Modifier.height(4.dp))
      Text(
        text = stringResource(R.string.local_news_and_weather_zipcode_error),
        modifier = Modifier.testTag("local-news-and-weather-zip-code-error"),
        style =
          TextStyles.tertiaryText().copy(
            color = Red50,
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Start,
            lineHeight = 16.sp,
          ),
      )
    }
  }
}

/**
 * Partial-input rule for typing. An empty string is allowed so the field can be cleared, more than
 * five characters is rejected, and otherwise every character must be a digit. isDigit also accepts
 * non-ASCII digits, which the five-digit regex never treats as a complete ZIP.
 */
private fun String.isValidZipCodeInput(): Boolean {
  // Allow empty string, digits, and up to 5 characters
  return when {
    isEmpty() -> true
    length > 5 -> false
    else -> all { it.isDigit() }
  }
}

/**
 * REGISTERED and SUBSCRIBER accounts get the editable form. Every other status gets a clickable
 * card that calls onLocalNews and ignores zipCode, onZipCodeChange and onPendingZipChange.
 */
@Suppress("LongParameterList")
@Composable
fun LocalNewsAndWeather(
  accountStatus: AccountStatus,
  title: String,
  zipCode: String?,
  onLocalNews: () -> Unit,
  onZipCodeChange: (String) -> Unit,
  modifier: Modifier = Modifier,
  onPendingZipChange: ((String) -> Unit)? = null,
) {
  when (accountStatus) {
    AccountStatus.REGISTERED,
    AccountStatus.SUBSCRIBER,
    -> RegisteredLocalNewsAndWeather(
      title,
      zipCode,
      onZipCodeChange,
      modifier,
      onPendingZipChange,
    )

    else -> UnregisteredLocalNewsAndWeather(title, onLocalNews, modifier)
  }
}

/**
 * Shared layout for both account cases: a header, a details line and the ZIP section. The whole
 * column becomes clickable with a ripple only when onClick is non-null.
 */
@Suppress("LongParameterList")
@Composable
private fun LocalNewsAndWeatherContent(
  title: String,
  isRegistered: Boolean,
  modifier: Modifier = Modifier,
  onClick: (() -> Unit)? = null,
  zipCode: String? = null,
  onZipCodeChange: ((String) -> Unit)? = null,
  onPendingZipChange: ((String) -> Unit)? = null,
) {
  Column(
    modifier =
      modifier
        .fillMaxWidth()
        .then(
          if (onClick != null) {
            val interactionSource = remember { MutableInteractionSource() }
            Modifier.clickable(
              interactionSource = interactionSource,
              indication = ripple(color = Blue40),
              onClick = onClick,
            )
          } else {
            Modifier
          },
        ),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    // The header row is merged into one accessibility node, so the icon's description and the
    // title are read together.
    Row(
      modifier =
        Modifier
          .testTag("local-news-and-weather-header")
          .fillMaxWidth()
          .padding(bottom = 8.dp)
          .semantics(mergeDescendants = true) { },
      horizontalArrangement = Arrangement.spacedBy(4.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Icon(
        painter = painterResource(R.drawable.ic_location),
        contentDescription = stringResource(R.string.local_news_and_weather_content_description),
        modifier =
          Modifier.size(24.dp),
        tint = Color.Black,
      )

      // The weight gives the title all the width left after the icon.
      Text(
        text = title,
        color = Color.Black,
        style = TextStyles.preferenceTitle(),
        modifier =
          Modifier
            .testTag("local-news-and-weather-title")
            .weight(1f),
      )
    }

    Column(
      modifier =
        Modifier
          .fillMaxWidth()
          .padding(bottom = 16.dp),
      verticalArrangement = Arrangement.spacedBy(4.dp),
      horizontalAlignment = Alignment.Start,
    ) {
      Text(
        text = stringResource(R.string.local_news_and_weather_details),
        style =
          TextStyles.tertiaryText().copy(
            color = Grey50,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Start,
            lineHeight = 16.sp,
            lineBreak = LineBreak.Paragraph,
          ),
        modifier =
          Modifier
            .testTag("local-news-and-weather-details")
            .fillMaxWidth(),
      )
    }

    // Receives the registration flag, ZIP and callbacks unchanged, so only registered callers pass
    // a zipCode and callbacks that reach the field.
    UseZipCode(
      modifier = Modifier.testTag("local-news-and-weather-use-zip-code-section"),
      isRegistered = isRegistered,
      zipCode = zipCode,
      onZipCodeChange = onZipCodeChange,
      onPendingZipChange = onPendingZipChange,
    )
  }
}

/**
 * Leaves onClick null so the card itself is not clickable, and sets isRegistered so the ZIP field
 * is enabled.
 */
@Composable
private fun RegisteredLocalNewsAndWeather(
  title: String,
  zipCode: String?,
  onZipCodeChange: (String) -> Unit,
  modifier: Modifier = Modifier,
  onPendingZipChange: ((String) -> Unit)? = null,
) {
  LocalNewsAndWeatherContent(
    title = title,
    zipCode = zipCode,
    onZipCodeChange = onZipCodeChange,
    isRegistered = true,
    modifier = modifier,
    onPendingZipChange = onPendingZipChange,
  )
}

/**
 * Passes no zipCode or callbacks, so the field shows its placeholder disabled, and a tap anywhere
 * on the card calls onLocalNews.
 */
@Composable
private fun UnregisteredLocalNewsAndWeather(
  title: String,
  onLocalNews: () -> Unit,
  modifier: Modifier = Modifier,
) {
  LocalNewsAndWeatherContent(
    title = title,
    isRegistered = false,
    onClick = onLocalNews,
    modifier = modifier,
  )
}
