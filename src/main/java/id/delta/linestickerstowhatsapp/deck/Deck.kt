package id.delta.linestickerstowhatsapp.deck

/**
 * Whole-number percentage. The same 8% appears as the fraction 0.08 in paddingFactor.
 */
private const val DEFAULT_PERCENTAGE_PADDING: Int = 8
