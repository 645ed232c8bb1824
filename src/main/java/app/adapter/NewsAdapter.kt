/*
 * Keeps a growing list of NewsItemResponse articles and binds each one to a CardItemBinding card.
 * appendItems and clear change the list and notify only the affected range, so RecyclerView
 * animates insertions and removals instead of redrawing every row. Each bind sets the card's
 * texts, icon and listeners, and the long-press listener opens the copy-link popup.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import app.maps.ClipboardHelper
import app.message.MessageModule
import app.message.payload.TextMessage
import app.ui.binding.CardItemBinding
import com.bumptech.glide.Glide
import hu.hd.jalterix.R
import hu.hd.jalterix.service.api.new2.api.response.NewsItemResponse

/**
 * The news articles of the news sheet, page after page. A tap opens the article through
 * [onOpen]; a long press shows a popup that copies the article's link, and [onPopupState] is told
 * when that popup shows (true) and closes (false).
 */
class NewsAdapter(
    private val onPopupState: (Boolean) -> Unit,
    private val onOpen: (NewsItemResponse) -> Unit
) : RecyclerView.Adapter<NewsAdapter.ArticleHolder>() {

    private val items = ArrayList<NewsItemResponse>()

    class ArticleHolder(val binding: CardItemBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Adds the articles not shown yet (an article is the same by its id) at the end, and returns
     * how many were added.
     */
    fun appendItems(list: List<NewsItemResponse>): Int {
        // Equality of NewsItemResponse decides what is already shown. With [A, B] held and [B, C,
        // C] given, only one C is added, at position 2, and 1 is returned.
        val newItems = list.filter { it !in items }.distinct()
        if (newItems.isNotEmpty()) {
            val start = items.size
            items.addAll(newItems)
            notifyItemRangeInserted(start, newItems.size)
        }
        return newItems.size
    }

    fun clear() {
        val count = items.size
        items.clear()
        // The count is taken before clearing, because the removed range needs the old size.
        notifyItemRangeRemoved(0, count)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleHolder =
        ArticleHolder(CardItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ArticleHolder, position: Int) {
        val article = items[position]
        with(holder.binding) {
            title.text = article.title
            subtitle.text = article.description
            subtitle.visibility = if (article.description.isNullOrEmpty()) View.GONE else View.VISIBLE
            footer.text = article.placeName
            footer.visibility = if (article.placeName.isNullOrEmpty()) View.GONE else View.VISIBLE
            // The icon is cleared when there is none, so a recycled card doesn't keep the previous
            // article's icon.
            if (article.favIcon.isNullOrEmpty()) {
                icon.setImageDrawable(null)
            } else {
                Glide.with(icon).load(article.favIcon).into(icon)
            }
            // Set on every bind because a recycled card must open and copy the article it now
            // shows.
            root.setOnClickListener { onOpen(article) }
            root.setOnLongClickListener { showPopup(it, article) }
        }
    }

    private fun showPopup(anchor: View, article: NewsItemResponse): Boolean {
        PopupMenu(anchor.context, anchor).apply {
            menu.add(R.string.news_copy_link)
            setOnMenuItemClickListener {
                // The confirmation message appears only when the copy reports success.
                if (ClipboardHelper.copyToClipboard(anchor.context, article.title, article.buildLinkWithUtmSource())) {
                    MessageModule.show(TextMessage(anchor.resources.getString(R.string.copied_to_clipboard)))
                }
                true
            }
            setOnDismissListener { onPopupState(false) }
            show()
        }
        // Reported after show(). The dismiss listener reports false whichever way the popup
        // closes.
        onPopupState(true)
        // Returning true consumes the long press, so the tap listener doesn't also open the
        // article.
        return true
    }
}
