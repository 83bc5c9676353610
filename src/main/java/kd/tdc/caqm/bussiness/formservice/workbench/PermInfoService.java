/*
 * Gathers permission info for every workbench entity in parallel for the request. It submits one
 * PremInfoCallable per entity name to a static pool shared by all instances. It then waits on each
 * future in submission order and maps each result by its entity name.
 */
package kd.tdc.caqm.bussiness.formservice.workbench;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.tdc.caqm.common.bo.workbench.PermInfoBo;
import kd.tdc.caqm.common.constants.workbench.PermConstants;

public class PermInfoService {
    private static final ThreadPool THREAD_POOL;
    private static final Log logger = LogFactory.getLog(PermInfoService.class);

    static {
        // Created once when the class loads, with 3 and 6 as the pool's sizing arguments.
        THREAD_POOL = ThreadPools.newCachedThreadPool("PermInfoServiceThreadpool", 3, 6);
    }

    public Map<String, PermInfoBo> queryPermInfoByEntityName() {
        List<Future<PermInfoBo>> futureList = new ArrayList<>(8);
        // All tasks are submitted before any result is awaited, so the entity checks run
        // concurrently.
        PermConstants.WORK_BENCH_ENTITY_NAMES.stream().forEach(entityName -> {
            Future<PermInfoBo> future = THREAD_POOL.submit(new PremInfoCallable(new PermInfoBo(entityName)));
            futureList.add(future);
        });
        Map<String, PermInfoBo> resultMap = new HashMap<>(8);
        futureList.forEach(future ->{
            try {
                // get blocks until that task ends. A task that fails or is interrupted is logged,
                // and its entity is left out of the returned map.
                PermInfoBo permInfoBo = future.get();
                resultMap.put(permInfoBo.getEntityName(), permInfoBo);
            }catch (InterruptedException e) {
                logger.info("queryPermInfoByEntityName method InterruptedException:"+e.getMessage());
            }catch (ExecutionException e){
                logger.info("queryPermInfoByEntityName method InterruptedException:"+e.getMessage());

            }
        });
        return resultMap;
    }
}
