/*
 * Runs a full-screen onboarding flow: an intro video, then a stack of step icons the user drags
 * upward one at a time, then an outro video before the screen slides away. The intro video's
 * prepared callback starts animateIntro, which enables touch and shows the first step through
 * goToNextStep. From then on, onTouch moves icons by hand and snapInPlace decides on release
 * whether to advance, go back, stay or start animateOutro. Touch handling, the snap logic and
 * delayed callbacks all share currentStepIndex. Each delayed callback checks binding first, so
 * nothing touches views after onDestroyView.
 */
package com.cylara.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import androidx.fragment.app.Fragment
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.analytics.PageTitle
import com.cylara.config.AppValues
import com.cylara.databinding.OnboardingFragmentBinding
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.UserConfigs
import com.cylara.utils.addOnAnimationEndListener
import com.cylara.views.copy
import com.cylara.views.onboarding.OnboardingLocationStepView
import com.cylara.views.onboarding.OnboardingRecyclerViewContainer
import com.cylara.views.setGone
import com.cylara.views.setInvisible
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.max

class OnboardingFragment : Fragment(), View.OnTouchListener {

  companion object {

    /**
     * Returns true only for a fresh install whose onboarding is unfinished and whose data is not
     * all submitted. When everything is already submitted, it posts the finished event itself and
     * returns false, so the caller does not show the flow.
     */
    fun processOnboardingStatus(): Boolean = if (
      UserConfigs.isFreshInstall &&
      !UserConfigs.isOnboardingFinished
    ) {
      if (UserConfigs.isAllOnboardingDataSubmitted) {
        AppModule.eventBus.post(MainActivity.OnOnboardingFlowFinished())
        false
      } else {
        true
      }
    } else {
      false
    }
  }

  /**
   * Set in onCreateView and cleared in onDestroyView; a null value tells pending animations and
   * posted callbacks that the view is gone.
   */
  private var binding: OnboardingFragmentBinding? = null

  private lateinit var recyclerContainer: OnboardingRecyclerViewContainer

  /**
   * Lazily built from binding!!, so the first use must happen while the view exists; later uses
   * keep that same binding.
   */
  private val onboarding by lazy { OnboardingStepsImpl(binding!!) }

  private var previousTouchY: Float = 0f

  private var steps: List<OnboardingStep> = mutableListOf()

  /**
   * -1 means no step is on screen yet; the first goToNextStep moves it to 0. Touch stays disabled
   * until then, so onTouch never indexes steps with -1.
   */
  private var currentStepIndex: Int = -1

  /**
   * Holds the delayed advance posted by onEventMainThread; goToNextStep and a backward snap cancel
   * it with removeCallbacksAndMessages.
   */
  private var handler: Handler = Handler()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    binding = OnboardingFragmentBinding.inflate(inflater, container, false)
    return binding!!.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    AppModule.eventBus.unregister(this)
    binding = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding?.apply {
      onboardingRecycler.also { recyclerContainer = it }
      view.setOnTouchListener(this@OnboardingFragment)
      // Disabled until the intro ends; onTouch ignores every event while the root is disabled.
      view.isEnabled = false

      skipButton.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO

      videoView.setOnPreparedListener { mp ->
        binding?.videoView?.start()

        // The video's length sets when the logo slides away, timed to the end of the clip.
        animateIntro(mp.duration.toLong())
      }
      videoView.alpha = 0f

      videoView.setOnInfoListener { _, what, _ ->
        binding?.apply {
          if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            // Scales the video by the larger of the two ratios so it covers the whole view. For
            // example, a 1080x1920 view with a 1080x1080 video gives ratios 1 and about 1.78, so
            // the video becomes about 1920x1920 and is cropped at the sides.
            val widthRatio = view.measuredWidth.toFloat() / videoView.measuredWidth.toFloat()
            val heightRatio = view.measuredHeight.toFloat() / videoView.measuredHeight.toFloat()
            val videoLayoutParams = videoView.layoutParams
            copy(videoLayoutParams)?.let {
              val ratio = max(widthRatio, heightRatio)
              it.width = (videoView.measuredWidth * ratio).toInt()
              it.height = (videoView.measuredHeight * ratio).toInt()
              videoView.layoutParams = it
              videoView.requestLayout()
            }
            // The video stays transparent until its first frame renders, so no blank surface
            // shows.
            videoView.animate().alpha(1f)
          }
        }
        true
      }

      videoView.setOnErrorListener { _, _, _ ->
        NBCLog.e("OnboardingFragment", "Video Error")
        // Returning true marks the error as handled.
        true
      }

      prepareForIntro()

      skipButton.setOnClickListener {
        if (binding != null) {
          AppModule.eventTracker.trackOnboardingSkippedEvent()
          dismissOnboardingFragment()
        }
      }

      // Initiate all steps for this fragment manually
      welcomeLogo.post {
        if (binding != null) {
          // Runs after layout; steps whose shouldSkip is set are dropped, so all indexes below
          // refer to this filtered list.
          steps = onboarding.steps.filter { !it.shouldSkip }
          recyclerContainer.adapter?.setSteps(steps)
          recyclerContainer.setFragment(WeakReference(this@OnboardingFragment))
        }
      }
    }
    // Subscribes onEventMainThread; onDestroyView undoes this.
    AppModule.eventBus.register(this)
    AppModule.eventTracker.trackOnboardingPage(PageTitle.INTRO, mutableListOf())
  }

  /**
   * Slides the whole root up by its own height in 300 ms, then reports the end of onboarding if
   * the view still exists.
   */
  private fun dismissOnboardingFragment() {
    ObjectAnimator
      .ofFloat(
        view,
        "y",
        -(view?.measuredHeight?.toFloat() ?: 0F)
      )
      .apply {
        interpolator = AccelerateInterpolator()
        duration = 300
        addOnAnimationEndListener {
          if (binding != null) {
            AppModule.eventBus.post(MainActivity.OnOnboardingFlowFinished())
          }
        }
      }
      .start()
  }

  override fun onResume() {
    super.onResume()
    // Re-snaps the current step on return, for example after leaving the app mid-drag.
    if (steps.isNotEmpty()) {
      snapInPlace(currentStepIndex)
    }
  }

  private fun animateIntro(introDuration: Long) {
    binding?.apply {
      val animatingViews = onboarding.icons + arrowIndicator
      // Fades the icons and the arrow from 0 to 1 over 500 ms; prepareForIntro set them to 0
      // beforehand.
      val iconFadeInAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 500
        addUpdateListener { animator ->
          if (binding != null) {
            animatingViews.forEach {
              it.alpha = animator.animatedValue as Float
            }
          }
        }
      }

      val slideHeaderUpAnimator = ObjectAnimator
        .ofFloat(welcomeLogo, "y", -welcomeLogo.measuredHeight.toFloat())
        .apply {
          // Starts the slide 400 ms before the intro clip ends.
          startDelay = introDuration - 400
          addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
              if (binding != null) {
                recyclerContainer.alpha = 0f
                recyclerContainer.setInvisible(false)
              }
            }

            override fun onAnimationEnd(animation: Animator) {
              binding?.apply {
                recyclerContainer.postDelayed({
                    binding?.apply {
                      recyclerContainer.animate().alpha(1f)
                      // Resets the index so that goToNextStep lands on step 0 and no earlier icon
                      // is hidden.
                      currentStepIndex = -1
                      icon0.setGone(true)
                      goToNextStep()
                      view?.isEnabled = true
                    }
                }, 800)
                videoView.setGone(true)
                welcomeLogo.setGone(true)
                skipButton.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                // Loads the outro clip now, while the video view is hidden, so animateOutro only
                // needs to start it.
                videoView.setVideoURI(
                  Uri.parse(
                    "android.resource://${requireContext().packageName}/raw/${AppValues.onboardingOutroFilename}"
                  )
                )
              }
            }
          })
        }
      slideHeaderUpAnimator.start()
      iconFadeInAnimator.start()
    }
  }

  private fun animateOutro() {
    binding?.apply {
      val step = steps[currentStepIndex]

      // Clears the intro handler so that preparing the outro clip does not replay the intro
      // animations.
      videoView.setOnPreparedListener(null)

      val itemAnimator = ObjectAnimator
        .ofFloat(
          step.icon,
          "y",
          -step.icon.measuredHeight.toFloat()
        )

      val containerAnimator = ObjectAnimator
        .ofFloat(
          recyclerContainer,
          "y",
          -recyclerContainer.measuredHeight.toFloat()
        )

      val indicatorAnimator = ObjectAnimator
        .ofFloat(
          arrowIndicator,
          "y",
          -arrowIndicator.measuredHeight.toFloat()
        )

      val fadeOutAnimator = ValueAnimator
        .ofFloat(1f, 0f)
        .apply {
          addUpdateListener { animator ->
            binding?.apply {
              for (it in listOf(step.icon, arrowIndicator, recyclerContainer, skipButton)) {

                if (binding != null) {
                  it.alpha = animator.animatedValue as Float
                }

              }
            }
          }
        }

      // The three slides and the fade run together over one second.
      AnimatorSet().apply {
        duration = 1000
        playTogether(
          itemAnimator, containerAnimator, indicatorAnimator,
          fadeOutAnimator
        )
      }.start()

      videoView.postDelayed({
          binding?.apply {
            videoView.start()
            videoView.setGone(false)
            // Centers the logo vertically in the root for the outro image.
            welcomeLogo.y = (requireView().measuredHeight / 2).toFloat() - welcomeLogo.measuredHeight / 2
            welcomeLogo.setImageResource(R.drawable.onboarding_logo_outro)
            welcomeLogo.alpha = 0F
            welcomeLogo.setGone(false)
            welcomeLogo.animate().alpha(1F)
          }
      }, 400)

      // Dismisses the screen 3.5 s after the outro begins, whatever the video's length.
      videoView.postDelayed({
          if (binding != null) {
            dismissOnboardingFragment()
          }
      }, 3500)

      AppModule.eventTracker.trackOnboardingPage(PageTitle.OUTRO, mutableListOf())
    }
  }

  override fun onTouch(v: View?, event: MotionEvent?): Boolean {
    // Touches stay off until the intro has shown the first step.
    if (view?.isEnabled == false) return false
    val currentTouchY = event?.y ?: 0F
    if (v == view) {
      // Touches on the root are passed to the step list so it scrolls along.
      recyclerContainer.binding.stepList.onTouchEvent(event)
    } else {
      if (event?.action == MotionEvent.ACTION_MOVE && event.historySize > 0) {
        // For other views, the first historical sample of the move becomes the reference point, so
        // dy covers the whole batched movement.
        previousTouchY = event.getHistoricalAxisValue(MotionEvent.AXIS_Y, 0)
      }
    }
    when(event?.actionMasked) {
      MotionEvent.ACTION_DOWN -> previousTouchY = currentTouchY
      MotionEvent.ACTION_MOVE -> {
        val currentStep = steps[currentStepIndex]
        val dy = currentTouchY - previousTouchY
        val y = currentStep.icon.y + dy
        // A drag below the step's resting spot is clamped: the icon moves back exactly to
        // initialY, and the event is reported as unhandled.
        if (y > currentStep.initialY) {
          dragStep(currentStep, currentStep.initialY - currentStep.icon.y,
              true)
          return false
        }
        currentStep.icon.pauseAnimation()
        // The next step's icon moves with the same dy, but only when the check against
        // topGuideline passes.
        getNextStep()?.apply {
          if (binding?.run {
              y < topGuideline.y
            } == true) {
            dragStep(
              this, dy,
              previousTouchY < currentTouchY
            )
          }
        }
        // The last argument is true when the finger moves down, so only downward drags seek the
        // icon's animation progress.
        dragStep(
          currentStep, dy,
          previousTouchY < currentTouchY
        )
        previousTouchY = currentTouchY
      }
      MotionEvent.ACTION_UP -> {
        snapInPlace(currentStepIndex)
      }
    }
    return true
  }

  /**
   * Hides the list and sets the icons to alpha 0 before the intro video loads, so animateIntro can
   * fade them in.
   */
  private fun prepareForIntro() {
    recyclerContainer.post {
      binding?.apply {
        recyclerContainer.setInvisible(true)
        for (it in onboarding.icons + arrowIndicator) {
          it.alpha = 0F
        }
        videoView.setVideoURI(
          Uri.parse(
            "android.resource://${requireContext().packageName}/raw/${AppValues.onboardingIntroFilename}"
          )
        )
      }
    }
  }

  private fun dragStep(step: OnboardingStep, dy: Float, direction: Boolean) {
    step.icon.translationY += dy
    scaleAndAnimateStep(step, direction)
  }

  /**
   * per is the share of the path from initialY to the top guideline that the icon has covered. For
   * example, initialY 1000, guideline 200 and icon at 600 give 400/800 = 0.5, so the scale is 0.5.
   * At the resting spot per is 0 and the scale is held at 0.15.
   */
  private fun scaleAndAnimateStep(step: OnboardingStep, seek: Boolean = false) {
    binding?.apply {
      val per = abs((step.icon.y - step.initialY) / (step.initialY - topGuideline.y))
      NBCLog.d("SCALE", per.toString())
      val scale = max(0.15f, per)
      // If initialY equals the guideline's y, per is 0/0 = NaN, max then returns NaN, and the
      // scale stays unchanged.
      if (!scale.isNaN()) {
        step.icon.apply {
          scaleX = scale
          scaleY = scale
        }
      }
      if (seek) {
        step.icon.progress = abs(per)
      }
    }
  }

  /**
   * Decides on release where the dragged step goes. The cases are tested in this order, so the
   * first match wins: advance, go back, outro, or settle back at the top.
   */
  private fun snapInPlace(index: Int) {
    if (index < 0) return
    binding?.apply {
      val currentStep = steps[index]
      val resetIconAndShiftDown = { step: OnboardingStep ->
        createSnapInPlaceAnimator(step, step.initialY).start()
        step.icon.pauseAnimation()
        step.icon.progress = 0f
      }
      val retainPositionAndShiftTop = { step: OnboardingStep ->
        step.icon.setInvisible(false)
        createSnapInPlaceAnimator(step, topGuideline.y).start()
      }
      // A step sitting at the guideline has per 1; dragging it down lowers per. For example,
      // guideline 200, initialY 1000 and icon at 400 give 600/800 = 0.75, below 0.8, so it goes
      // back when a previous step exists.
      val per = abs(currentStep.icon.y - currentStep.initialY) / abs(topGuideline.y - currentStep.initialY)
      val md = currentStep.icon.y
      // Advances only when the icon has been pushed to y 0 or above and another step remains.
      val shouldMoveUp = md <= 0 && getNextStep() != null
      val shouldMoveDown = per < 0.8f && getPreviousStep() != null
      // On the last step, pushing the icon above half its own height starts the outro.
      val shouldHide = currentStep.icon.y < currentStep.icon.measuredHeight / 2 && getNextStep() == null
      NBCLog.d("SNAP", "per: $per and v:${currentStep.icon.y - currentStep.initialY}")
      if (shouldMoveUp) {
        goToNextStep()
        onboardingRecycler.layoutManager.scrollToStep(currentStepIndex)
      } else if (shouldMoveDown) {
        resetIconAndShiftDown(currentStep)
        getPreviousStep()?.also { previousStep ->
          handler.removeCallbacksAndMessages(null)
          retainPositionAndShiftTop(previousStep)
          previousStep.icon.resumeAnimation()
          currentStepIndex--
          onboardingRecycler.layoutManager.scrollToStep(currentStepIndex)
        }
      } else if (shouldHide) {
        animateOutro()
      } else {
        // Resumes playback only if the drag had not already seeked the animation past 0.8.
        if (currentStep.icon.progress < 0.8f) {
          currentStep.icon.resumeAnimation()
        }
        retainPositionAndShiftTop(currentStep)
        getNextStep()?.apply {
          resetIconAndShiftDown(this)
        }
      }
      onboardingRecycler.layoutManager.scrollToStep(currentStepIndex)
    }
  }

  /**
   * Animates the icon's y from where it is now to the target over 300 ms, rescaling it each frame
   * without seeking its animation.
   */
  private fun createSnapInPlaceAnimator(target: OnboardingStep, y: Float): ValueAnimator {
    return ValueAnimator
      .ofFloat(target.icon.y, y)
      .apply {
        duration = 300
        addUpdateListener {
          if (binding != null) {
            target.icon.y = it.animatedValue as Float
            scaleAndAnimateStep(target)
          }
        }
      }
  }

  private fun goToNextStep() {
    handler.removeCallbacksAndMessages(null)
    getNextStep()?.also { nextStep ->
      binding?.apply {
        createSnapInPlaceAnimator(nextStep, topGuideline.y).start()
      }
      nextStep.icon.playAnimation()
      // With the index at -1 there is no current icon to hide.
      if (steps.indices.contains(currentStepIndex)) {
        steps[currentStepIndex].icon.setInvisible(true)
      }
      currentStepIndex++
    }
  }

  private fun getNextStep(): OnboardingStep? =
    if (currentStepIndex + 1 < steps.size) {
      steps[currentStepIndex + 1]
    } else null

  private fun getPreviousStep(): OnboardingStep? =
    if (currentStepIndex - 1 >= 0) {
      steps[currentStepIndex - 1]
    } else null

  /**
   * Once location permission is granted, the flow advances on its own after 3 s unless a snap or
   * another advance cancels the pending callback first.
   */
  @Suppress("unused")
  fun onEventMainThread(event: OnboardingLocationStepView.LocationPermissionGrantedEvent) {
    handler.postDelayed({
        binding?.apply {
          goToNextStep()
          onboardingRecycler.layoutManager.scrollToStep(currentStepIndex)
        }
    }, 3000)
  }

}
