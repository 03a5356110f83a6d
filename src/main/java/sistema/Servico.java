/*
 * Adapts the proxy client library to Controle: each outgoing request is wrapped so any exception
 * becomes false, and each listener callback is handed on to Controle. setControle must run first,
 * since it obtains the proxy and registers this object as its listener.
 */
package sistema;

import br.ufsc.inf.leobr.cliente.Jogada;
import br.ufsc.inf.leobr.cliente.OuvidorProxy;
import br.ufsc.inf.leobr.cliente.Proxy;

import interacao.Interacao;

public class Servico implements OuvidorProxy {

	public Controle controle;
	protected Proxy proxy;

	public void setControle(Controle controle) {
		this.controle = controle;
		this.proxy = Proxy.getInstance();
		this.proxy.addOuvinte(this);
	}

	public boolean conectar(String nome, String servidor) {
		try {
			// The proxy takes the server first and the name second.
			this.proxy.conectar(servidor, nome);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean desconectar() {
		try {
			this.proxy.desconectar();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean iniciar() {
		try {
			// Asks for a match of 2 players.
			this.proxy.iniciarPartida(2);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean finalizar() {
		try {
			this.proxy.finalizarPartida();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean reiniciar() {
		try {
			this.proxy.reiniciarPartida();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean abandonar() {
		try {
			this.proxy.finalizarPartida();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean enviar(Interacao interacao) {
		try {
			// The move is sent first and run locally only after the proxy accepted it; an
			// exception from either step gives false.
			this.proxy.enviaJogada(interacao);
			controle.executarInteracao(interacao);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public String getNomeAdversario() {
		// A two-player match has one opponent, read from index 0.
		return this.proxy.obterNomeAdversarios().get(0);
	}

	@Override
	public void tratarConexaoPerdida() {
	}

	@Override
	public void tratarPartidaNaoIniciada(String mensagem) {
		controle.executarNaoIniciar(mensagem);
	}

	@Override
	public void iniciarNovaPartida(Integer posicao) {
		controle.executarIniciar();
	}

	@Override
	public void receberMensagem(String mensagem) {
	}

	@Override
	public void receberJogada(Jogada jogada) {
		Interacao interacao = (Interacao) jogada;
		// Marking it remote makes Controle show this side the waiting or flipping screens and
		// hides its error dialogs.
		interacao.setIsRemoto();
		controle.executarInteracao(interacao);
	}

	@Override
	public void finalizarPartidaComErro(String mensagem) {
		this.controle.abandonado();
	}
}
