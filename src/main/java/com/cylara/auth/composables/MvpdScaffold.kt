package com.cylara.auth.composables

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Frame of the TV-provider sign-in screens: a bar with the title, an optional second line and a
 * close button that runs [handleBackClick], above [content].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MvpdScaffold(
    toolbarText: String,
    toolbarSubtext: String? = null,
    handleBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable (PaddingValues) -> Unit,
) {
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(toolbarText, style = mvpdTextStyle())
                        toolbarSubtext?.let { Text(it) }
                    }
                },
                navigationIcon = {
                    IconButton(onClick = handleBackClick, content = ComposableSingletonsMvpdScaffold.closeIconLambda)
                },
            )
        },
        content = { padding -> Column(Modifier.padding(padding)) { content(padding) } },
    )
}
