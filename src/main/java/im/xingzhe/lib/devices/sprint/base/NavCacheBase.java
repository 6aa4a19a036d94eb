/*
 * Shared base for navigation-route repositories: keeps the current nav list, looks navs up by
 * local id or server id, and exposes three replaying subjects that subscribers read on the main
 * thread. loadNavs turns a device file listing into a list of navs by parsing a server id from
 * each file name and zipping the subclass's fetchNav results. setNavs stores a list and publishes
 * it. The lookup helpers read the list last given to setNavs and return null or -1 when nothing
 * matches.
 */
package im.xingzhe.lib.devices.sprint.base;

import android.util.Pair;

import im.xingzhe.lib.devices.sprint.SprintFile;
import im.xingzhe.lib.devices.sprint.entity.SprintNav;
import im.xingzhe.lib.devices.sprint.listener.SprintNavRepository;
import im.xingzhe.lib.devices.sprint.util.SprintFileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.FuncN;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public abstract class NavCacheBase implements SprintNavRepository {

    /**
     * List last given to setNavs; null until then, which every lookup treats as no match.
     */
    private List<SprintNav> navs;

    /**
     * Subjects that subclasses feed: the nav list, progress pairs, and (id, status) delete
     * results; each replays its latest value to new subscribers.
     */
    protected final BehaviorSubject<List<SprintNav>> navsSubject = BehaviorSubject.create();
    protected final BehaviorSubject<Pair<String, Float>> sampleSubject = BehaviorSubject.create();
    protected final BehaviorSubject<Pair<Long, Integer>> idSubject = BehaviorSubject.create();

    @Override
    public void loadNavList(Subscriber<List<SprintNav>> subscriber) {
        navsSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    @Override
    public void loadProgress(Subscriber<Pair<String, Float>> subscriber) {
        // Collects progress samples in 500 ms windows and emits only the last one of each, e.g.
        // samples 0.1, 0.3 and 0.4 in one window deliver only 0.4; empty windows emit nothing.
        sampleSubject.buffer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<List<Pair<String, Float>>, Observable<Pair<String, Float>>>() {
                    @Override
                    public Observable<Pair<String, Float>> call(List<Pair<String, Float>> pairs) {
                        if (pairs != null && !pairs.isEmpty()) {
                            return Observable.just(pairs.get(pairs.size() - 1));
                        }
                        return Observable.empty();
                    }
                })
                .subscribe(subscriber);
    }

    @Override
    public void loadDeleteStatus(Subscriber<Pair<Long, Integer>> subscriber) {
        idSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Reads the listing at path on the io scheduler and resolves each non-empty entry to a nav; an
     * empty or unreadable listing, or one with no usable names, yields an empty list. The result
     * is not stored by this method.
     */
    protected Observable<List<SprintNav>> loadNavs(String path) {
        return Observable.just(path).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<SprintNav>>>() {
                    @Override
                    public Observable<List<SprintNav>> call(String path) {
                        List<SprintFile> files = SprintFileUtils.loadFileListByFile(path);

                        if (files == null || files.isEmpty()) {
                            return Observable.just(Collections.<SprintNav>emptyList());
                        }

                        List<Observable<SprintNav>> navs = new ArrayList<>();
                        for (SprintFile file : files) {
                            if (file.getSize() <= 0) {
                                continue;
                            }

                            try {
                                final String navName = file.getName();
                                // The server id is the text before .ro, e.g. 1024.ro gives 1024;
                                // names without .ro or with a non-numeric prefix are skipped by
                                // the catch below.
                                long navServerId = Long.parseLong(navName.substring(0, navName.indexOf(".ro")));
                                navs.add(fetchNav(navServerId));
                            } catch (NumberFormatException | StringIndexOutOfBoundsException ignore) {
                            }
                        }

                        if (navs.isEmpty()) {
                            return Observable.just(Collections.<SprintNav>emptyList());
                        }

                        // zip waits for an item from every fetchNav observable before building a
                        // list; if any completes without emitting, the zipped stream completes
                        // with no list. Non-SprintNav values such as nulls are dropped.
                        return Observable.zip(navs, new FuncN<List<SprintNav>>() {


                            @Override
                            public List<SprintNav> call(Object... args) {
                                List<SprintNav> navs = new ArrayList<SprintNav>();
                                for (Object arg : args) {
                                    if (arg instanceof SprintNav) {
                                        navs.add((SprintNav) arg);
                                    }
                                }
                                return new ArrayList<SprintNav>(navs);
                            }
                        });
                    }
                });
    }

    /**
     * Requires name to contain .ro: without it substring throws StringIndexOutOfBoundsException,
     * which is not caught here. A non-numeric prefix returns null.
     */
    protected Long parseFileId(String name) {
        String navName = name.substring(0, name.indexOf(".ro"));
        try {
            return Long.parseLong(navName);
        } catch (NumberFormatException ignore) {

        }
        return null;
    }

    /**
     * Maps a file name to the local nav id through its server id; -1 when the name has no numeric
     * id, no held nav has that server id, or that nav's id is null.
     */
    protected long navIdForFile(String file) {
        Long serverId = parseFileId(file);
        if (serverId == null) {
            return -1;
        }

        SprintNav nav = findNavByServerId(serverId);
        Long id = nav != null ? nav.getNavId() : null;
        if (id != null) {
            return id;
        }
        return -1;
    }

    protected SprintNav navForFile(String file) {
        Long serverId = parseFileId(file);
        if (serverId == null) {
            return null;
        }
        return findNavByServerId(serverId);
    }

    /**
     * Linear scan returning the first nav whose non-null server id equals serverId.
     */
    protected SprintNav findNavByServerId(long serverId) {
        if (navs != null) {
            for (SprintNav nav : navs) {
                Long navServerId = nav.getNavServerId();
                if (navServerId != null && navServerId == serverId) {
                    return nav;
                }
            }
        }
        return null;
    }

    protected SprintNav findNavById(long id) {
        if (navs != null) {
            for (SprintNav nav : navs) {
                if (nav.getNavId() != null && nav.getNavId() == id) {
                    return nav;
                }
            }
        }
        return null;
    }

    @Override
    public long getNavSize(long navId) {
        SprintNav nav = findNavById(navId);
        Long serverNavId = nav != null ? nav.getNavId() : null;
        if (serverNavId != null) {
            return serverNavId;
        }
        return -1;
    }

    @Override
    public long getNavOffset(long serverId) {
        SprintNav nav = findNavByServerId(serverId);
        Long navId = nav != null ? nav.getNavId() : null;
        if (navId != null) {
            return navId;
        }
        return -1;
    }

    /**
     * First held nav, or null when the list is unset or empty.
     */
    protected SprintNav firstNav() {
        if (navs != null && !navs.isEmpty()) {
            return navs.get(0);
        }
        return null;
    }

    /**
     * The argument is matched against server ids, not local ids.
     */
    @Override
    public boolean isNavSynced(long navId) {
        SprintNav nav = findNavByServerId(navId);
        return nav != null;
    }

    /**
     * Keeps the given list object itself and emits it, so lookups and subscribers share one
     * instance.
     */
    protected void setNavs(List<SprintNav> navs) {
        this.navs = navs;
        navsSubject.onNext(navs);
    }

    /**
     * Empties that shared list in place without emitting, so later lookups find nothing and
     * subscribers still holding the emitted list see it emptied.
     */
    @Override
    public void stopSync() {
        if (navs != null) {
            navs.clear();
        }
    }

    /**
     * Completes all three subjects; later subscribers get only the completion event.
     */
    @Override
    public void unregister() {
        if (sampleSubject != null) {
            sampleSubject.onCompleted();
        }
        if (idSubject != null) {
            idSubject.onCompleted();
        }
        if (navsSubject != null) {
            navsSubject.onCompleted();
        }
    }

    /**
     * Resolves one server id to a nav; loadNavs zips one of these per usable file.
     */
    protected abstract Observable<SprintNav> fetchNav(long navServerId);
}
