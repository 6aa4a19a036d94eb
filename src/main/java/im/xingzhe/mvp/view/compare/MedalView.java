package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.database.Medal;

import java.util.List;

public interface MedalView {

    void showEmpty();

    void hideEmpty();

    void showMedals(List<Medal> medals);
}
