(ns calrelin.agent.core
  (:require [clojure.core.server :as server])
  (:import (com.sun.tools.attach VirtualMachine)))

(def instrumentation nil)

(defn -agentmain [agent-args inst]
  (alter-var-root #'instrumentation (constantly inst))
  (server/start-server {:name "calrelin" :address "127.0.0.1" :port (Integer/parseInt agent-args)
                        :accept 'clojure.core.server/repl}))

(defn -main [& [pid port]]
  (if port
    (let [jar (-> (Class/forName "calrelin.agent.core") .getProtectionDomain .getCodeSource .getLocation
                  .toURI java.io.File. .getPath)
          ^VirtualMachine vm (VirtualMachine/attach ^String pid)]
      (try (.loadAgent vm jar port) (finally (.detach vm))))
    (println "usage: java -jar calrelin-agent.jar PID PORT")))
