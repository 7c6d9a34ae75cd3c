package com.cylara.model.modules

/**
 * Place of the audio streams list in the listen page.
 */
class ListenModule : Module()
