/*
 * Maps genre display names to short genre codes. The invoke operator turns a display name into an
 * entry, and code holds the short value for that entry.
 */
package com.sky.core.player.sdk.addon.nielsen

internal enum class NielsenGenres(val code: String) {
    Adventure("A"),
    AudienceParticipation("AP"),
    AwardCeremoniesAndPageants("AC"),
    ChildrensProgramming("CP"),
    ComedyVariety("CV"),
    ConcertMusic("CM"),
    ConversationColloquies("CC"),
    DaytimeDrama("DD"),
    Devotional("D"),
    DocumentaryGeneral("DO"),
    DocumentaryNews("DN"),
    EveningAnimation("EA"),
    FeatureFilm("FF"),
    GeneralDrama("GD"),
    GeneralVariety("GV"),
    InstructionsAdvice("IA"),
    MusicalDrama("MD"),
    News("N"),
    OfficialPolice("OP"),
    PaidPolitical("P"),
    ParticipationVariety("PV"),
    PopularMusic("PM"),
    PrivateDetective("PD"),
    QuizGiveAway("QG"),
    QuizPanel("QP"),
    ScienceFiction("SF"),
    SituationComedy("CS"),
    SportsAnthology("SA"),
    SportsCommentary("SC"),
    SportsEvent("SE"),
    SportsNews("SN"),
    SuspenseMystery("SM"),
    WesternDrama("EW");

    companion object {
        /**
         * The match is exact and case-sensitive against the display text, not against entry names
         * or codes. "Documentary, News" returns DocumentaryNews, whose code is "DN", but "news"
         * and "SituationComedy" both return null. "Children’s Programming" uses a typographic
         * apostrophe, so the same text typed with a plain apostrophe does not match. Spacing
         * counts too: "Quiz -Panel" matches but "Quiz - Panel" does not.
         */
        operator fun invoke(genre: String): NielsenGenres? = when (genre) {
            "Adventure" -> Adventure
            "Audience Participation" -> AudienceParticipation
            "Award Ceremonies & Pageants" -> AwardCeremoniesAndPageants
            "Children’s Programming" -> ChildrensProgramming
            "Comedy Variety" -> ComedyVariety
            "Concert Music" -> ConcertMusic
            "Conversation, Colloquies" -> ConversationColloquies
            "Daytime Drama" -> DaytimeDrama
            "Devotional" -> Devotional
            "Documentary, General" -> DocumentaryGeneral
            "Documentary, News" -> DocumentaryNews
            "Evening Animation" -> EveningAnimation
            "General Drama" -> GeneralDrama
            "General Variety" -> GeneralVariety
            "Instructions, Advice" -> InstructionsAdvice
            "Musical Drama" -> MusicalDrama
            "News" -> News
            "Official Police" -> OfficialPolice
            "Paid Political" -> PaidPolitical
            "Participation Variety" -> ParticipationVariety
            "Popular Music" -> PopularMusic
            "Private Detective" -> PrivateDetective
            "Quiz -Give Away" -> QuizGiveAway
            "Quiz -Panel" -> QuizPanel
            "Science Fiction" -> ScienceFiction
            "Situation Comedy" -> SituationComedy
            "Sports Anthology" -> SportsAnthology
            "Sports Commentary" -> SportsCommentary
            "Sports Event" -> SportsEvent
            "Sports News" -> SportsNews
            "Suspense/Mystery" -> SuspenseMystery
            "Western Drama" -> WesternDrama
            "Feature Film" -> FeatureFilm
            else -> null
        }
    }
}
