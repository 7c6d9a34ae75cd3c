/*
 * Supplies sample SectionModule values to Compose previews, one preview per element of the values
 * sequence, in sequence order. A fixed list of six Story objects is built once per provider
 * instance and given to all three modules, so every preview shows the same stories and differs
 * only in the module's own fields. The first module has no header, the second adds header and
 * subheader text, and the third also adds a tease, branding and an ImageURL. Each object is
 * default-constructed and then filled in with apply, so any field not set here keeps the model's
 * default.
 */
package com.cylara.composables.modules

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.cylara.model.modules.SectionModule
import com.cylara.model.structures.ImageURL
import com.cylara.model.structures.Story
import java.time.Instant
import java.util.Date

/**
 * The no-argument constructor is what the preview tooling uses to create the provider, and the
 * class holds no state besides the story list.
 */
class SectionModulePreviewParameters : PreviewParameterProvider<SectionModule> {

    /**
     * Every story sets showEyebrow to true and subType to UNDEFINED, so the previews cover only
     * that subtype with the eyebrow shown. The list is not ordered by published time, which makes
     * any reordering done by the composable visible.
     */
    private val relatedItems: List<Story> = listOf(
        Story().apply {
            // The six ids are all distinct, so code that keys items by id sees no duplicates.
            id = "rcna164015"
            url =
                "https://www.headlines.example/news/world/bangladesh-restores-internet-students-job-quota-protests-rcna164015"
            headline = "Indonesian president tries out palace in proposed new capital "
            // Instant.parse reads an ISO-8601 UTC instant and throws DateTimeParseException on a
            // malformed string, which would fail provider construction and every preview built
            // from it; Date.from then converts the Instant to a java.util.Date for published.
            published = Date.from(Instant.parse("2024-07-29T07:44:53Z"))
            tease =
                "https://media1.headlines-media.example/i/rockcms/2024-07/293414/240729-joe-widodo-mb-0827-e37a9c_0a773d5f2e05f4b9df19968279ca3f850fa152ce.jpg"
            showEyebrow = true
            // Both image fields are filled, so the preview has a URL whichever of aims or
            // cloudinary the composable reads.
            imageURL = ImageURL().apply {
                aims =
                    "https://media1.headlines-media.example/i/rockcms/2024-07/293424/240729-bangladesh-mb-1011-ae2e1e_3c024d1fb3f7cbe30b773a3ed924add31d46d1b7.jpg"
                cloudinary =
                    "https://images.headlines-media.example/image/upload/rockcms/2024-07/240729-bangladesh-mb-1011-ae2e1e.jpg"
            }
            label = "WORLD"
            subType = Story.SubType.UNDEFINED
        },
        Story().apply {
            id = "rcna164012"
            url =
                "https://www.headlines.example/news/world/indonesian-president-tries-palace-proposed-new-capital-rcna164012"
            headline = "Bangladesh restores internet as students call off job-quota protests"
            published = Date.from(Instant.parse("2024-07-29T09:16:57Z"))
            tease =
                "https://media1.headlines-media.example/i/rockcms/2024-07/293424/240729-bangladesh-mb-1011-ae2e1e_3c024d1fb3f7cbe30b773a3ed924add31d46d1b7.jpg"
            showEyebrow = true
            imageURL = ImageURL().apply {
                aims =
                    "https://media1.headlines-media.example/i/rockcms/2024-07/293414/240729-joe-widodo-mb-0827-e37a9c_0a773d5f2e05f4b9df19968279ca3f850fa152ce.jpg"
                cloudinary =
                    "https://images.headlines-media.example/image/upload/rockcms/2024-07/240729-joe-widodo-mb-0827-e37a9c.jpg"

            }
            label = "WORLD"
            subType = Story.SubType.UNDEFINED
        },
        Story().apply {
            id = "rcna164009"
            url =
                "https://www.headlines.example/news/us-news/pilot-tanker-plane-crashed-oregon-falls-fire-identified-rcna164009"
            headline = "Pilot of tanker plane that crashed near Oregon's Falls Fire ID'd"
            published = Date.from(Instant.parse("2024-07-29T05:16:26Z"))
            tease =
                "https://media1.headlines-media.example/i/rockcms/2024-07/293406/24729-air-tanker-death-rc-0102a-9051d8_71123b5644489ca0c5e6ac641d69ffc79124ea4f.jpg"
            showEyebrow = true
            imageURL = ImageURL().apply {
                aims =
                    "https://media1.headlines-media.example/i/rockcms/2024-07/293406/24729-air-tanker-death-rc-0102a-9051d8_71123b5644489ca0c5e6ac641d69ffc79124ea4f.jpg"
                cloudinary =
                    "https://images.headlines-media.example/image/upload/rockcms/2024-07/24729-air-tanker-death-rc-0102a-9051d8.jpg"

            }
            // This label is longer than the others, so the eyebrow gets a wider text to lay out.
            label = "WESTERN WILDFIRES"
            subType = Story.SubType.UNDEFINED
        },
        Story().apply {
            id = "rcna164010"
            url =
                "https://www.headlines.example/news/world/maduro-declared-winner-venezuela-presidential-election-rcna164010"
            headline = "Nicol\u00c3\u00a1s Maduro declared winner in Venezuela's presidential election"
            published = Date.from(Instant.parse("2024-07-29T04:33:24Z"))
            tease =
                "https://media1.headlines-media.example/i/rockcms/2024-07/293417/240729-maduro-venezuela-mb-0901-493de3_0b020bac98cf9151fa2ec58f1611c46a7de07136.jpg"
            showEyebrow = true
            imageURL = ImageURL().apply {
                aims =
                    "https://media1.headlines-media.example/i/rockcms/2024-07/293417/240729-maduro-venezuela-mb-0901-493de3_0b020bac98cf9151fa2ec58f1611c46a7de07136.jpg"
                cloudinary =
                    "https://images.headlines-media.example/image/upload/rockcms/2024-07/240729-maduro-venezuela-mb-0901-493de3.jpg"

            }

            label = "WORLD"
            subType = Story.SubType.UNDEFINED
        },
        Story().apply {
            id = "rcna149880"
            url =
                "https://www.headlines.example/sports/olympics/olympic-swimmer-nic-fink-paris-2024-rcna149880"
            headline = "Nic Fink, balancing Olympics dreams with a 9-to-5 job, wins silver in Paris"
            published = Date.from(Instant.parse("2024-07-29T00:35:42Z"))
            tease =
                "https://media1.headlines-media.example/i/rockcms/2024-04/259517/240429-nic-fink-se-412p-b399da_96630ac22461d7eee4b8ee5fa9428437ac0b76b2.jpg"
            showEyebrow = true
            imageURL = ImageURL().apply {
                aims =
                    "https://media1.headlines-media.example/i/rockcms/2024-04/259517/240429-nic-fink-se-412p-b399da_96630ac22461d7eee4b8ee5fa9428437ac0b76b2.jpg"
                cloudinary =
                    "https://images.headlines-media.example/image/upload/rockcms/2024-04/240429-nic-fink-se-412p-b399da.jpg"

            }
            label = "PARIS 2024"
            // Only the last two stories set branding; the first four keep Story's default value
            // for it.
            branding = "olympics"
            subType = Story.SubType.UNDEFINED
        },
        Story().apply {
            id = "rcna164003"
            url =
                "https://www.headlines.example/politics/donald-trump/second-rallygoer-injured-trump-assassination-attempt-released-hospital-rcna164003"
            headline = "Second rallygoer injured in Trump assassination attempt is released from the hospital"
            published = Date.from(Instant.parse("2024-07-28T23:56:42Z"))
            tease =
                "https://media1.headlines-media.example/i/rockcms/2024-07/287231/240713-donald-trump-secret-service-rally-wm-400p-9f30b6_bdb67b8d2fa477ae98776126fead221a11999932.jpg"
            showEyebrow = true
            imageURL = ImageURL().apply {
                aims =
                    "https://media1.headlines-media.example/i/rockcms/2024-07/287231/240713-donald-trump-secret-service-rally-wm-400p-9f30b6_bdb67b8d2fa477ae98776126fead221a11999932.jpg"
                cloudinary =
                    "https://images.headlines-media.example/image/upload/rockcms/2024-07/240713-donald-trump-secret-service-rally-wm-400p-9f30b6.jpg"

            }
            label = "DONALD TRUMP"
            branding = "politics"
            subType = Story.SubType.UNDEFINED
        }
    )

    /**
     * The custom getter builds three new SectionModule objects on every read of values, while
     * relatedItems is created only once per provider instance.
     */
    override val values: Sequence<SectionModule>
        get() = sequenceOf(
            SectionModule().apply {
                // showMore is false in all three modules, so although moreButtonText is set, no
                // preview has showMore true.
                showMore = false
                moreButtonText = "Show More"
                items = relatedItems
            },
            SectionModule().apply {
                header = "Paris Olympics"
                // The subHeader is a long filler sentence, so the preview shows how the header
                // area handles text running over several lines.
                subHeader =
                    "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua"
                showMore = false
                moreButtonText = "Show More"
                items = relatedItems
            },
            SectionModule().apply {
                header = "Paris Olympics"
                subHeader =
                    "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua"
                // The tease repeats the aims URL, so the module image is the same whichever of the
                // two fields the composable reads.
                tease =
                    "https://media1.headlines-media.example/i/rockcms/2024-06/slack-imgs-c41c63.webp"
                branding = "olympics"
                imageURL = ImageURL().apply {
                    aims =
                        "https://media1.headlines-media.example/i/rockcms/2024-06/slack-imgs-c41c63.webp"
                    cloudinary =
                        "https://images.headlines-media.example/image/upload/rockcms/2024-06/slack-imgs-c41c63.webp"

                }
                showMore = false
                moreButtonText = "Show More"
                items = relatedItems
            }

        )
}
