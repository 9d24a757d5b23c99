/*
 * Base class for list adapters with several row types whose items bind themselves. Subclasses
 * declare their view types and layouts in getItemTypes, and each row is bound by calling the
 * item's own convert with the view holder. The types are registered in the constructor, right
 * after the base adapter receives the data.
 */
package you.rec.screen.recorder.video.capture.gameplayer.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.Observable;

import java.util.List;

import you.rec.screen.recorder.video.capture.gameplayer.model.ConvertibleItem;
import you.rec.screen.recorder.video.capture.gameplayer.util.SimpleObserver;

public abstract class CommonSimpleAdapter<T extends ConvertibleItem>
        extends BaseMultiItemQuickAdapter<T, BaseViewHolder> {

    public CommonSimpleAdapter(@Nullable List<T> data) {
        super(data);
        // getItemTypes runs during construction, before any subclass field initializers, so
        // implementations must build their list without those fields.
        loadItemTypes();
    }

    private void loadItemTypes() {
        Observable.fromIterable(getItemTypes())
                .subscribe(new SimpleObserver<ItemType>() {
                    @Override
                    public void onNext(ItemType itemType) {
                        register(itemType);
                    }

                    public void register(ItemType itemType) {
                        super.onNext(itemType);
                        // Each entry pairs an item type with the layout that is inflated for rows
                        // of that type.
                        addItemType(itemType.type, itemType.layoutRes);
                    }
                });
    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {
        convertItem(helper, item);
    }

    /**
     * Hook for subclasses; an override should call super so that the item still binds itself.
     */
    protected void convertItem(BaseViewHolder helper, T item) {
        item.convert(helper);
    }

     @NonNull
    protected abstract List<ItemType> getItemTypes();

    public static  class ItemType {
        public int type;
        public @LayoutRes int layoutRes;

        public ItemType(int type, @LayoutRes int layoutRes) {
            this.type = type;
            this.layoutRes = layoutRes;
        }
    }
}
