package unnamed

/** A plan on sale: amount is HTML; url is its checkout page. */
class SkuItem(
    @JvmField val amount: String,
    @JvmField val currency: String,
    @JvmField val price: String,
    @JvmField val zero: String,
    @JvmField val url: String,
)
